/*
 * Carries one add-friend request for a user id and reports the outcome to every listener in the
 * manager's list through onAddFriend: true from onSuccess, false from onFailure. Each dispatch
 * loops over an array copy of the list, so a listener that changes the list does not disturb the
 * loop.
 */
package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.AddFriendRequest;

final class AddFriendCallback extends AddFriendRequest
{
	private final String friendId;
	private ChatImageManager manager;

	AddFriendCallback(ChatImageManager manager, String uid, String ukey, String friendId)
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
				((SessionListener) listener).onAddFriend(this.friendId, true);
		}
	}

	@Override
	public final void onFailure(int statusCode)
	{
		// The base failure handling runs before the listeners are told.
		super.onFailure(statusCode);
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onAddFriend(this.friendId, false);
		}
	}
}
