/*
 * Posted on the manager's handler after a voice download fails. It reports onGetRes with false to
 * every listener, then removes the url from pending, which allows a later retry of the same voice
 * message.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.login.session.SessionListener;

final class VoiceDownloadFailedTask implements Runnable
{
	private final VoiceMessage message;
	private final AudioStream downloadHandler;
	/**
	 * Kept only to reach the manager's listeners.
	 */
	private VoiceDownloadRequest task;

	VoiceDownloadFailedTask(VoiceDownloadRequest task, VoiceMessage message, AudioStream downloadHandler)
	{
		this.task = task;
		this.message = message;
		this.downloadHandler = downloadHandler;
	}

	@Override
	public final void run()
	{
		if (this.task.manager.listeners != null)
		{
			Object[] listeners = this.task.manager.listeners.toArray();
			for (Object listener :  listeners)
				((SessionListener)listener).onGetRes(this.message, false);
		}
		synchronized (this.downloadHandler.pending)
		{
			this.downloadHandler.pending.remove(this.message.getUrl());
			return;
		}
	}
}
