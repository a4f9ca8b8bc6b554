/*
 * Runs on the manager's handler when an image message to download has no url. It tells every
 * listener the resource failed through onGetRes with false, then drops the url from the download
 * handler's pending list while holding that list's lock.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.login.session.SessionListener;

final class EmptyImageTask implements Runnable
{
	private ChatImageManager manager;
	private final MediaMessage message;
	private final AudioStream downloadHandler;

	EmptyImageTask(ChatImageManager manager, MediaMessage message, AudioStream downloadHandler)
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
