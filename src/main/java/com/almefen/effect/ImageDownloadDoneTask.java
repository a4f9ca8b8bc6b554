/*
 * Posted on the manager's handler after an image download succeeds. Each listener gets onGetRes
 * with true when onComplete has stored a file on the message, or false otherwise. The url is then
 * freed from the pending list, so the same image can be requested again.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.login.session.SessionListener;

final class ImageDownloadDoneTask implements Runnable
{
	private final MediaMessage message;
	private final AudioStream downloadHandler;
	private ImageDownloadRequest task;

	ImageDownloadDoneTask(ImageDownloadRequest task, MediaMessage message, AudioStream downloadHandler)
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
			{
				if (this.message.getFile() != null)
					((SessionListener)listener).onGetRes(this.message, true);
				else
					((SessionListener)listener).onGetRes(this.message, false);
			}
		}

		synchronized (this.downloadHandler.pending)
		{
			this.downloadHandler.pending.remove(this.message.getUrl());
			return;
		}
	}
}
