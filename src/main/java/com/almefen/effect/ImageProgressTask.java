package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;

/**
 * Progress is passed straight through; nothing is sent when there is no listener.
 */
final class ImageProgressTask implements Runnable
{
	private final LevelListener callback;
	private final MediaMessage message;
	private final float progress;

	ImageProgressTask(ImageDownloadRequest task, LevelListener callback2, MediaMessage message2, float progres)
	{
		this.callback = callback2;
		this.message = message2;
		this.progress = progres;
	}

	@Override
	public final void run()
	{
		if (this.callback != null)
		{
			this.callback.onProgress(this.message, this.progress);
		}
	}
}
