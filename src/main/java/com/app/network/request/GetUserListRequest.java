/*
 * Fetches user ids. resetType adds the Type parameter, and startTask sends the request with this
 * object as callback. consumeEntity reads the UTF-8 body, collects each userID from userList, and
 * passes them to onUsersLoaded together with the stored groupId.
 */
package com.app.network.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;

public class GetUserListRequest extends AuthRequest implements ResultCallback {

	/**
	 * This value is passed back unchanged to onUsersLoaded; resetType is the only shown code that
	 * writes it.
	 */
	private int groupId;

	public GetUserListRequest(String uid, String ukey) {
		super("GetUserList", uid, ukey);
	}

	public final void resetType(int groupId) {
		addParam("Type", 0);
		this.groupId = 0;
	}

	public final HttpRequestTask startTask(String url) {
		return super.startTask(url, this);
	}

	@Override
	public final boolean consumeEntity(HttpEntity httpEntity) {
		InputStream input = null;
		try {
			input = httpEntity.getContent();
			InputStreamReader isr = new InputStreamReader(input, "utf-8");
			BufferedReader reader = new BufferedReader(isr);

			char[] bytes = new char[1024];
			StringBuffer sb = new StringBuffer();
			int l;
			while ((l = reader.read(bytes)) != -1)
				sb.append(bytes, 0, l);
			// Unlike GetRoomListRequest, an empty body is parsed here and throws.
			JSONObject responseObject = new JSONObject(sb.toString());
			sb.setLength(0);
			ArrayList userList = new ArrayList();
			JSONArray responseArray = responseObject.getJSONArray("userList");
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject current = (JSONObject) responseArray.get(i);
				// The ids are kept as strings, in the order the response lists them.
				userList.add(current.getString("userID"));
			}
			this.onUsersLoaded(this.groupId, userList);
			return true;
		} catch (Exception ex) {
			// On failure no callback is made at all; only the false result returned below signals
			// it.
			ex.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(int statusCode) {

	}

	public void onUsersLoaded(int groupId, ArrayList userList) {

	}

}
