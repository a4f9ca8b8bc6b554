/*
 * Downloads one image message's file to a path and turns each network callback into a runnable
 * posted on the manager's handler, so listeners and the progress callback run on that thread.
 * onComplete stores the file on the message, and the done task reads it: a success with no file
 * set is still reported as failed.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.app.network.request.DownloadRequest;

import java.io.File;

final class ImageDownloadRequest extends DownloadRequest
{
	private final LevelListener callback;
	private final AudioStream downloadHandler;
	private final MediaMessage message;
	/**
	 * Package-visible so the posted tasks can reach the listeners.
	 */
	ChatImageManager manager;

	ImageDownloadRequest(ChatImageManager manager, String url, String path, String uid, String ukey, MediaMessage message, AudioStream downloadHandler, LevelListener listener)
	{
		super(url, path, uid, ukey);
		this.manager = manager;
		this.message = message;
		this.downloadHandler = downloadHandler;
		this.callback = listener;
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
	public final void onFailure(int statusCode)
	{
		this.manager.handler.post(new ImageDownloadFailedTask(this, this.message, this.downloadHandler));
	}

	@Override
	public final void onComplete(File file)
	{
		this.message.setFile(file);
	}
}
