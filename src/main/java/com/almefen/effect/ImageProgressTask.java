/*
 * Passes one progress value from an image download to the caller's LevelListener on the manager's
 * handler. A null listener means progress is ignored, and the task argument is not kept.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;

final class ImageProgressTask implements Runnable
{
	private final LevelListener callback;
	private final MediaMessage message;
	private final float progress;

	ImageProgressTask(ImageDownloadRequest task, LevelListener callback, MediaMessage message, float progress)
	{
		this.callback = callback;
		this.message = message;
		this.progress = progress;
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
