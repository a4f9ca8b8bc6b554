/*
 * Posted on the manager's handler after an image download fails. It reports onGetRes with false to
 * every listener, then removes the url from pending, which allows a later retry of the same image.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.login.session.SessionListener;

final class ImageDownloadFailedTask implements Runnable
{
	private final MediaMessage message;
	private final AudioStream downloadHandler;
	/**
	 * Kept only to reach the manager's listeners.
	 */
	private ImageDownloadRequest task;

	ImageDownloadFailedTask(ImageDownloadRequest task, MediaMessage message, AudioStream downloadHandler)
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
