package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.login.session.SessionListener;

/**
 * Reports an entry whose type cannot be downloaded as failed; it was never added to pending, so
 * nothing is removed.
 */
final class UnsupportedDownloadTask implements Runnable
{
	private AudioStream handler;
	private final ChatMessage message;

	UnsupportedDownloadTask(AudioStream handle, ChatMessage entry)
	{
		this.handler = handle;
		this.message = entry;
	}

	@Override
	public final void run()
	{
		if (this.handler.manager.listeners != null)
		{
			Object[] arrayOfObject = this.handler.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onEntryUpdated(this.message, false);
		}
	}
}
