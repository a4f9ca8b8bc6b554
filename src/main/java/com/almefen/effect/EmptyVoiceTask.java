/*
 * Runs on the manager's handler when a voice message to download has no url. It reports onGetRes
 * with false to every listener, then removes the url from the download handler's pending list
 * while holding that list's lock.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.login.session.SessionListener;

final class EmptyVoiceTask implements Runnable
{
	private ChatImageManager manager;
	private final VoiceMessage message;
	private final AudioStream downloadHandler;

	EmptyVoiceTask(ChatImageManager manager, VoiceMessage message, AudioStream downloadHandler)
	{
		this.manager = manager;
		this.message = message;
		this.downloadHandler = downloadHandler;
	}

	@Override
	public final void run()
	{
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetRes(this.message, false);
		}
		synchronized (this.downloadHandler.pending)
		{
			this.downloadHandler.pending.remove(this.message.getUrl());
			return;
		}
	}
}
