/*
 * Builds an authenticated "DelFriend" request. The caller sets the friend parameters with
 * setFriend, then startTask sends the request with this object as its own result callback. That
 * callback accepts the response body unread and does nothing on success or failure.
 */
package com.app.network.request;

import org.apache.http.HttpEntity;

import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;

public class DelFriendRequest extends AuthRequest implements ResultCallback {

	public DelFriendRequest(String uid, String ukey) {
		super("DelFriend", uid, ukey);
	}

	public final HttpRequestTask startTask(String url) {
		return super.startTask(url, this);
	}

	public final void setFriend(int type, String friendId) {
		addParam("FriendID", friendId);
		addParam("Type", 0);
	}

	@Override
	public final boolean consumeEntity(HttpEntity httpEntity) {
		return true;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(int statusCode) {

	}
}
