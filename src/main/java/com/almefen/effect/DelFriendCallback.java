package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.DelFriendRequest;

/**
 * Reports the result for the given user id to every listener through onAccountChanged: true on
 * success, false on failure.
 */
final class DelFriendCallback extends DelFriendRequest
{
	private ChatImageManager manager;
	private final String chatId;

	DelFriendCallback(ChatImageManager in, String username, String password, String userId)
	{
		super(username, password);
		this.manager = in;
		this.chatId = userId;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onAccountChanged(this.chatId, true);
		}
	}

	@Override
	public final void onFailure(int paramInt)
	{
		super.onFailure(paramInt);
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onAccountChanged(this.chatId, false);
		}
	}
}
