/*
 * Carries one delete-friend request for a user id and passes the outcome to the manager's
 * listeners. Each dispatch iterates an array copy of the list, so changes to the list during the
 * callbacks do not affect the loop.
 */
package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.DelFriendRequest;

/**
 * Reports the result for the given user id to every listener through onDeleteFriend: true on
 * success, false on failure.
 */
final class DelFriendCallback extends DelFriendRequest
{
	private ChatImageManager manager;
	private final String friendId;

	DelFriendCallback(ChatImageManager manager, String uid, String ukey, String friendId)
	{
		super(uid, ukey);
		this.manager = manager;
		this.friendId = friendId;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onDeleteFriend(this.friendId, true);
		}
	}

	@Override
	public final void onFailure(int statusCode)
	{
		// The base failure handling runs first, unlike in the notice and room list callbacks.
		super.onFailure(statusCode);
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onDeleteFriend(this.friendId, false);
		}
	}
}
