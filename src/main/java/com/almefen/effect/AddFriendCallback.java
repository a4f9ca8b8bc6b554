package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.AddFriendRequest;

/**
 * Reports the add result per user id to every listener: true on success, false on failure.
 */
final class AddFriendCallback extends AddFriendRequest
{
	private final String chatId;
	private ChatImageManager manager;

	AddFriendCallback(ChatImageManager cm, String username, String password, String userId)
	{
		super(username, password);
		this.manager = cm;
		this.chatId = userId;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onStatusChanged(this.chatId, true);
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
				((SessionListener) localObject).onStatusChanged(this.chatId, false);
		}
	}
}
