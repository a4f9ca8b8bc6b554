/*
 * Requests the friend list and reports it through onGetFriendList: the list kept by onUsersLoaded
 * on success, null on failure. Unlike the room and notice callbacks, both failure and load call
 * the base class first.
 */
package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetUserListRequest;

import java.util.ArrayList;

final class UserListCallback extends GetUserListRequest
{
	private ArrayList results = null;
	private ChatImageManager manager;

	UserListCallback(ChatImageManager manager, String uid, String ukey)
	{
		super(uid, ukey);
		this.manager = manager;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetFriendList(this.results);
		}
	}

	@Override
	public final void onFailure(int statusCode)
	{
		super.onFailure(statusCode);
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetFriendList(null);
		}
	}

	@Override
	public final void onUsersLoaded(int groupId, ArrayList results)
	{
		// The group id goes only to the base class; each call replaces the stored list, so only
		// the last one is delivered.
		super.onUsersLoaded(groupId, results);
		this.results = results;
	}
}
