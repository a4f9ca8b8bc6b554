package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.login.session.SessionListener;

/**
 * Success means a file was set; after notifying listeners, the url is taken out of pending.
 */
final class ImageDownloadDoneTask implements Runnable
{
	private final MediaMessage message;
	private final AudioStream downloadHandler;
	private ImageDownloadRequest task;

	ImageDownloadDoneTask(ImageDownloadRequest task, MediaMessage entry, AudioStream handle)
	{
		this.task = task;
		this.message = entry;
		this.downloadHandler = handle;
	}

	@Override
	public final void run()
	{
		if (this.task.manager.listeners != null)
		{
			Object[] arrayOfObject = this.task.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
			{
				if (this.message.getFile() != null)
					((SessionListener)localObject).onEntryUpdated(this.message, true);
				else
					((SessionListener)localObject).onEntryUpdated(this.message, false);
			}
		}

		synchronized (this.downloadHandler.pending)
		{
			this.downloadHandler.pending.remove(this.message.getUrl());
			return;
		}
	}
}
