/*
 * Fetches one page of rooms. setPageNumber adds the PageNumber parameter, and startTask sends the
 * request with this object as callback. consumeEntity reads the UTF-8 body, maps each roomList
 * entry to an Account, and passes the list to onRoomsLoaded.
 */
package com.app.network.request;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.chat.sdk.core.model.im.message.Account;
import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;

public class GetRoomListRequest extends AuthRequest implements ResultCallback {

	/**
	 * This value also serves as the request tag.
	 */
	private static String TAG = "GetRoomList";

	public GetRoomListRequest(String uid, String ukey) {
		super(TAG, uid, ukey);
	}

	public final void setPageNumber(int number) {
		addParam("PageNumber", number);
	}

	public final HttpRequestTask startTask(String url) {
		return super.startTask(url, this);
	}

	@Override
	public final boolean consumeEntity(HttpEntity httpEntity) {
		InputStream input = null;
		ArrayList list = new ArrayList();
		try {

			
			input = httpEntity.getContent();
			InputStreamReader isr = new InputStreamReader(input, "utf-8");
			BufferedReader reader = new BufferedReader(isr);

			char[] bytes = new char[1024];
			StringBuffer sb = new StringBuffer();
			int l;
			while ((l = reader.read(bytes)) != -1)
				sb.append(bytes, 0, l);
			
			// An empty body is not parsed; onRoomsLoaded then receives an empty list and true is
			// returned.
			if(!TextUtils.isEmpty(sb.toString())){
				JSONObject responseObject = new JSONObject(sb.toString());
				JSONArray responseArray = responseObject.getJSONArray("roomList");
				sb.setLength(0);

				for (int i = 0; i < responseArray.length(); i++) {
					JSONObject current = (JSONObject) responseArray.get(i);
					Account account = new Account();
					// roomID fills the id, roomName the name and roomInfo the token. A missing key
					// throws, and the whole page is reported as null.
					account.setId(current.getLong("roomID"));
					account.setName(current.getString("roomName"));
					account.setToken(current.getString("roomInfo"));
					list.add(account);
				}
			}
			
			this.onRoomsLoaded(list);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Callers can tell a failure, which gives null, from an empty page, which gives an
			// empty list.
			this.onRoomsLoaded(null);
			return false;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(int statusCode) {

	}

	public void onRoomsLoaded(ArrayList accountList) {

	}

}
