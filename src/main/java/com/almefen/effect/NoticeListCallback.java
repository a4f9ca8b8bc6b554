/*
 * Requests the notice list and reports it to every listener through onGetNoticeList. If
 * onNoticesLoaded was never called, results is still null, so a success also delivers null.
 * Failure sends null without calling the base onFailure.
 */
package com.almefen.effect;

import com.login.session.SessionListener;
import com.app.network.request.GetNoticeListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list from onNoticesLoaded and hands it to onGetNoticeList on success, or null on
 * failure.
 */
final class NoticeListCallback extends GetNoticeListRequest
{
	private ChatImageManager manager;
	/**
	 * Stays null until onNoticesLoaded stores the list.
	 */
	private List results = null;

	NoticeListCallback(ChatImageManager manager, String uid, String ukey)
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
				((SessionListener) listener).onGetNoticeList((ArrayList)this.results);
		}
	}

	@Override
	public final void onFailure(int statusCode)
	{
		if (this.manager.listeners != null)
		{
			Object[] listeners = this.manager.listeners.toArray();
			for (Object listener : listeners)
				((SessionListener) listener).onGetNoticeList(null);
		}
	}

	@Override
	public final void onNoticesLoaded(ArrayList notice)
	{
		this.results = notice;
	}
}
