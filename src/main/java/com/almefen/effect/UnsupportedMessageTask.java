package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.login.session.SessionListener;

/**
 * Reports a queued entry whose type cannot be downloaded as failed; there is no url to free.
 */
final class UnsupportedMessageTask implements Runnable
{
	private AudioStream handler;
	private final ChatMessage message;

	UnsupportedMessageTask(AudioStream handle, ChatMessage entry)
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
