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

/**
 * Runs downloads on the download thread; pending holds the urls in flight and is the lock that
 * guards them.
 */
final class AudioStream extends Handler
{
	HttpRequestTask currentTask;
	ChatImageManager manager;
	Vector pending = new Vector();

	public AudioStream(ChatImageManager paramFileManager, Looper paramLooper)
	{
		super(paramLooper);
		this.manager = paramFileManager;
		this.pending = new Vector();
	}

	/**
	 * When isAsync is true the work is queued for handleMessage; otherwise any current task is
	 * canceled and the new download starts at once.
	 */
	public final void download(ChatMessage paramEntry, String string, LevelListener paramOnProgress, boolean isAsync)
	{
		if (isAsync)
		{
			Message localMessage = new Message();
			localMessage.what = 1;
			localMessage.obj = new EffectBinding(this, paramEntry, paramOnProgress);
			Bundle localBundle = new Bundle();
			localBundle.putString("path", string);
			localMessage.setData(localBundle);
			sendMessage(localMessage);
			return;
		}
		if (this.currentTask != null)
		{
			this.currentTask.cancel(true);
			this.currentTask.abortRequest();
		}
		MessageType type = paramEntry.getType();
		switch (type)
		{
		case VOICE:
		case VOICE_FILE:
			this.currentTask = this.manager.startVoiceDownload(this, (VoiceMessage)paramEntry, string, paramOnProgress, false);
			// Runs the unstarted voice task on a new thread, which is handed the task itself.
			new Thread(new SyncRequestTask(this.currentTask)).start();
			break;
		// Only BIG_IMAGE is downloaded; any other media type is reported as unsupported.
		case BIG_IMAGE:
			this.currentTask = this.manager.startRoomImageDownload(this, (MediaMessage)paramEntry, string, paramOnProgress);
			break;
		default:
			this.manager.handler.post(new UnsupportedDownloadTask(this, paramEntry));
		}
	}

	@Override
	public final void handleMessage(Message paramMessage)
	{
		super.handleMessage(paramMessage);
		switch (paramMessage.what)
		{
		default:
			return;
		case 1:
			EffectBinding b = (EffectBinding)paramMessage.obj;
			ChatMessage message = b.effect;
			MessageType type = message.getType();
			switch (type)
			{
			case VOICE:
			case VOICE_FILE:
				// Runs the request synchronously on this download thread, so queued downloads go
				// one at a time.
				this.manager.startVoiceDownload(this, (VoiceMessage)message, paramMessage.getData().getString("path"), b.listener,true);
				return;

			case BIG_IMAGE:
				this.manager.startRoomImageDownload(this, (MediaMessage)message, paramMessage.getData().getString("path"), b.listener);

				return;
			}

			this.manager.handler.post(new UnsupportedMessageTask(this, message));
		}

	}
}
