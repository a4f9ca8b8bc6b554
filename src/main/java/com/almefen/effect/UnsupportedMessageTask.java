package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.login.session.SessionListener;

/**
 * Reports a queued message whose type cannot be downloaded as failed; there is no url to free.
 */
final class UnsupportedMessageTask implements Runnable
{
	private AudioStream handler;
	private final ChatMessage message;

	UnsupportedMessageTask(AudioStream downloadHandler, ChatMessage message)
	{
		this.handler = downloadHandler;
		this.message = message;
	}

	@Override
	public final void run()
	{
		if (this.handler.manager.listeners != null)
		{
			Object[] listeners = this.handler.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetRes(this.message, false);
		}
	}
}
