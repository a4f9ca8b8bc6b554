package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;

/**
 * Runs on the manager's handler; a null listener means progress is simply not reported.
 */
final class VoiceProgressTask implements Runnable
{
	private final LevelListener callback;
	private final VoiceMessage message;
	private final float progress;

	VoiceProgressTask(VoiceDownloadRequest task, LevelListener callback2, VoiceMessage message2, float progres)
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
