package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetUserListRequest;

import java.util.ArrayList;

/**
 * Keeps the users from onUsersLoaded until onSuccess passes them to every listener.
 */
final class UserListCallback extends GetUserListRequest
{
	private ArrayList results = null;
	private ChatImageManager manager;

	UserListCallback(ChatImageManager cm, String username, String password)
	{
		super(username, password);
		this.manager = cm;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onListReceived(this.results);
		}
	}

	@Override
	public final void onFailure(int paramInt)
	{
		// On failure every listener gets null, so listeners must treat a null list as a failed
		// load.
		super.onFailure(paramInt);
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onListReceived((ArrayList) null);
		}
	}

	@Override
	public final void onUsersLoaded(int paramInt, ArrayList results)
	{
		super.onUsersLoaded(paramInt, results);
		this.results = results;
	}
}
