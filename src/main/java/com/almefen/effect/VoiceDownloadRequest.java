/*
 * Fetches one voice message's file and posts every network callback to the manager's handler as a
 * runnable, so listeners and the progress callback run on that thread. It is built by
 * startVoiceDownload, which sets the message url as the file id. onDownloaded stores both the file
 * and the duration on the message, and the done task reports success only if a file was set.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.app.network.request.GetFileRequest;

import java.io.File;

final class VoiceDownloadRequest extends GetFileRequest
{
	private final LevelListener callback;
	private final AudioStream downloadHandler;
	private final VoiceMessage message;
	/**
	 * Package-visible so the posted tasks can reach the listeners.
	 */
	ChatImageManager manager;

	VoiceDownloadRequest(ChatImageManager manager, String uid, String ukey, String path, VoiceMessage message, AudioStream downloadHandler, LevelListener listener)
	{
		super(uid, ukey, path);
		this.manager = manager;
		this.message = message;
		this.downloadHandler = downloadHandler;
		this.callback = listener;
	}

	@Override
	public final void onSuccess()
	{
		this.manager.handler.post(new VoiceDownloadDoneTask(this, this.message, this.downloadHandler));
	}

	@Override
	public final void onProgress(float progress)
	{
		super.onProgress(progress);
		this.manager.handler.post(new VoiceProgressTask(this, this.callback, this.message, progress));
	}

	@Override
	public final void onFailure(int statusCode)
	{
		this.manager.handler.post(new VoiceDownloadFailedTask(this, this.message, this.downloadHandler));
	}

	@Override
	public final void onDownloaded(File file, int duration)
	{
		this.message.setFile(file);
		this.message.setDuration(duration);
	}
}
