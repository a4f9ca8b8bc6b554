package com.almefen.effect;

import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.login.session.SessionListener;

/**
 * Posted when an entry has no url; reports failure and removes its url from the pending set.
 */
final class EmptyVoiceTask implements Runnable
{
	private ChatImageManager manager;
	private final VoiceMessage message;
	private final AudioStream stream;

	EmptyVoiceTask(ChatImageManager cm, VoiceMessage localEntry, AudioStream h)
	{
		this.manager = cm;
		this.message = localEntry;
		this.stream = h;
	}

	@Override
	public final void run()
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onEntryUpdated(this.message, false);
		}
		synchronized (this.stream.pending)
		{
			// Removing the url lets a later request for the same entry start again.
			this.stream.pending.remove(this.message.getUrl());
			return;
		}
	}
}
