package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.app.network.request.DownloadRequest;

import java.io.File;

/**
 * Moves image download callbacks onto the manager's handler; the file from onComplete is checked
 * when onSuccess runs.
 */
final class ImageDownloadRequest extends DownloadRequest
{
	private final LevelListener callback;
	private final AudioStream downloadHandler;
	private final MediaMessage message;
	ChatImageManager manager;

	ImageDownloadRequest(ChatImageManager cm, String path, String url, String iv, String password, MediaMessage entry, AudioStream handle, LevelListener task)
	{
		super(path, url, iv, password);
		this.manager = cm;
		this.message = entry;
		this.downloadHandler = handle;
		this.callback = task;
	}

	@Override
	public final void onSuccess()
	{
		this.manager.handler.post(new ImageDownloadDoneTask(this, this.message, this.downloadHandler));
	}

	@Override
	public final void onProgress(float progress)
	{
		super.onProgress(progress);
		this.manager.handler.post(new ImageProgressTask(this, this.callback, this.message, progress));
	}

	@Override
	public final void onFailure(int paramInt)
	{
		this.manager.handler.post(new ImageDownloadFailedTask(this, this.message, this.downloadHandler));
	}

	/**
	 * Must run before onSuccess, or the done task reports a failure even though the download
	 * worked.
	 */
	@Override
	public final void onComplete(File file)
	{
		this.message.setFile(file);
	}
}
