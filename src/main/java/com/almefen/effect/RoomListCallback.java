/*
 * Requests one page of the room list and hands the stored result to every listener through
 * onGetRoomList, or null on failure. A success without an earlier onRoomsLoaded call also delivers
 * null, since results starts out null.
 */
package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetRoomListRequest;

import java.util.ArrayList;

final class RoomListCallback extends GetRoomListRequest
{
	private ChatImageManager manager;
	private ArrayList results = null;

	RoomListCallback(ChatImageManager manager, String uid, String ukey)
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
				((SessionListener) listener).onGetRoomList(this.results);
		}
	}

	@Override
	public final void onFailure(int statusCode)
	{
		// Failure skips the base onFailure, as in the notice list callback.
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetRoomList(null);
		}
	}

	@Override
	public final void onRoomsLoaded(ArrayList groups)
	{
		this.results = groups;
	}
}
