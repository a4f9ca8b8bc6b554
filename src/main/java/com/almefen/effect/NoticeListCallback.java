package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetNoticeListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list from onNoticesLoaded and hands it to onFriendsLoaded on success, or null on
 * failure.
 */
final class NoticeListCallback extends GetNoticeListRequest
{
	private ChatImageManager manager;
	private List results = null;

	NoticeListCallback(ChatImageManager paramFriendManager, String username, String password)
	{
		super(username, password);
		this.manager = paramFriendManager;
	}

	@Override
	public final void onSuccess()
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			// Casts the stored List to ArrayList, so onNoticesLoaded must always store an
			// ArrayList.
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onFriendsLoaded((ArrayList)this.results);
		}
	}

	@Override
	public final void onFailure(int paramInt)
	{
		if (this.manager.listeners != null)
		{
			Object[] arrayOfObject = this.manager.listeners.toArray();
			for (Object localObject : arrayOfObject)
				((SessionListener) localObject).onFriendsLoaded((ArrayList) null);
		}
	}

	@Override
	public final void onNoticesLoaded(ArrayList notice)
	{
		this.results = notice;
	}
}
