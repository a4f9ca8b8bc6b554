/*
 * Schedules voice and image downloads for a chat message on one of two paths: at once on the
 * caller's thread, or queued as message 1 to the background looper passed in. Both paths call the
 * manager's start methods, which use the pending url list kept here to skip duplicates. Other
 * message types are reported as failed through the manager's handler.
 */
package com.almefen.effect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.app.lib.core.net.http.HttpRequestTask;

import java.util.Vector;

final class AudioStream extends Handler
{
	HttpRequestTask currentTask;
	ChatImageManager manager;
	/**
	 * Urls of downloads in flight, guarded by synchronizing on this Vector; the manager's start
	 * methods add to it, and the done, failed and empty tasks remove from it.
	 */
	Vector pending = new Vector();

	public AudioStream(ChatImageManager manager, Looper looper)
	{
		super(looper);
		this.manager = manager;
		this.pending = new Vector();
	}

	public final void download(ChatMessage message, String path, LevelListener listener, boolean isAsync)
	{
		if (isAsync)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.obj = new EffectBinding(this, message, listener);
			Bundle data = new Bundle();
			data.putString("path", path);
			msg.setData(data);
			sendMessage(msg);
			return;
		}
		// Only the immediate path sets currentTask, so a new immediate download cancels the
		// previous immediate one but never touches queued ones.
		if (this.currentTask != null)
		{
			this.currentTask.cancel(true);
			this.currentTask.abortRequest();
		}
		MessageType type = message.getType();
		switch (type)
		{
		case VOICE:
		case VOICE_FILE:
			this.currentTask = this.manager.startVoiceDownload(this, (VoiceMessage)message, path, listener, false);
			// Runs the unstarted voice task on a new thread, which is handed the task itself.
			new Thread(new SyncRequestTask(this.currentTask)).start();
			break;
		case BIG_IMAGE:
			this.currentTask = this.manager.startImageDownload(this, (MediaMessage)message, path, listener);
			break;
		default:
			this.manager.handler.post(new UnsupportedDownloadTask(this, message));
		}
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		default:
			return;
		case 1:
			EffectBinding job = (EffectBinding)msg.obj;
			ChatMessage message = job.message;
			MessageType type = message.getType();
			switch (type)
			{
			case VOICE:
			case VOICE_FILE:
				// runNow true makes startVoiceDownload run the task itself, here on the looper
				// thread, and the returned task is not kept in currentTask.
				this.manager.startVoiceDownload(this, (VoiceMessage)message, msg.getData().getString("path"), job.listener,true);
				return;

			case BIG_IMAGE:
				this.manager.startImageDownload(this, (MediaMessage)message, msg.getData().getString("path"), job.listener);

				return;
			}

			this.manager.handler.post(new UnsupportedMessageTask(this, message));
		}

	}
}
