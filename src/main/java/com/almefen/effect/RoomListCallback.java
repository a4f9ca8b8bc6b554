package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetRoomListRequest;

import java.util.ArrayList;

/**
 * Keeps the groups from onRoomsLoaded and passes them on in onSuccess; on failure listeners get
 * null.
 */
final class RoomListCallback extends GetRoomListRequest
{
	private ChatImageManager manager;
	private ArrayList results = null;

	RoomListCallback(ChatImageManager cm, String username, String password)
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
				((SessionListener) localObject).onGroupsLoaded(this.results);
		}
	}

	@Override
	public final void onFailure(int paramInt)
	{
		// Unlike the user list callback, the superclass onFailure is not called here.
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onGroupsLoaded(null);
		}
	}

	@Override
	public final void onRoomsLoaded(ArrayList groups)
	{
		this.results = groups;
	}
}
