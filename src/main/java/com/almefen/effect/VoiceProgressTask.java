/*
 * Passes one progress value from a voice download to the caller's LevelListener on the manager's
 * handler. A null listener means progress is ignored, and the task argument is not kept.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;

final class VoiceProgressTask implements Runnable
{
	private final LevelListener callback;
	private final VoiceMessage message;
	private final float progress;

	VoiceProgressTask(VoiceDownloadRequest task, LevelListener callback, VoiceMessage message, float progress)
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
