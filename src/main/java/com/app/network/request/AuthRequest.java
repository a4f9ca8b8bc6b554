/*
 * Base for requests that must carry the caller's identity. The constructor attaches UID and UKEY
 * headers, so every subclass request sends them, and the default callbacks do nothing.
 */
package com.app.network.request;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;

import com.app.lib.core.net.http.ResultCallback;

public class AuthRequest extends BaseRequest implements ResultCallback {

	private static String uidHeader = "UID";
	private static String ukeyHeader = "UKEY";

	public AuthRequest(String tag, String uid, String ukey) {
		super(tag);

		// Only the uid is URL-encoded before it becomes a header; ukey is sent as given.
		uid = URLEncoder.encode(uid);

		addHeader(uidHeader, uid);
		addHeader(ukeyHeader, ukey);

	}

	@Override
	public boolean consumeEntity(HttpEntity httpEntity) {
		return true;
	}

	@Override
	public void onSuccess() {
	};

	@Override
	public void onFailure(int statusCode) {
	};

	public void onProgress(float progress) {
	};

}
