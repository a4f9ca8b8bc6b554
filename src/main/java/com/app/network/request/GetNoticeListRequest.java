/*
 * Fetches pending notices and turns them into chat messages. consumeEntity reads the whole body as
 * UTF-8 text and parses it as a JSON array. Each entry's base64 unionData is decoded into a
 * length-prefixed payload, and a message is built according to msgType. The resulting list goes to
 * onNoticesLoaded.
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

import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;
import com.client.sdk.api.util.Base64Util;
import com.client.sdk.api.util.StringCodec;
import com.taldelor.qplusane.media.MessageUtils;

public class GetNoticeListRequest extends AuthRequest implements ResultCallback {

	public GetNoticeListRequest(String uid, String ukey) {
		super("GetNoticeList", uid, ukey);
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
			// The body must be a top-level JSON array; anything else throws and leads to
			// onNoticesLoaded(null).
			JSONArray responseArray = new JSONArray(sb.toString());
			sb.setLength(0);
			ArrayList messageList = new ArrayList();
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject current = (JSONObject) responseArray.get(i);

				byte[] content = Base64Util.decode(current.getString("unionData"));
				// The first two decoded bytes give the payload length, and the payload starts at
				// offset 2. If fewer bytes follow, arraycopy throws and the whole load fails.
				int dataLen = MessageUtils.readShortLE(content[0], content[1]);
				byte[] realContent = new byte[dataLen];
				System.arraycopy(content, 2, realContent, 0, dataLen);

				int msgType = current.getInt("msgType");
				ChatMessage msg = null;
				// msgType 1, and any value not listed, leaves msg null, so that entry is skipped.
				switch (msgType) {
				case 0:// 文本
					msg = new ChatMessage();
					msg.setContent(realContent);
					msg.setType(MessageType.TEXT);
					break;
				case 2:// 小图
					msg = new ChatMessage();
					msg.setContent(realContent);

					msg.setType(MessageType.SMALL_IMAGE);
					break;
				case 3:// 大图
					msg = new MediaMessage();
					// Big images carry both a url and image bytes, which MessageUtils splits out
					// of realContent.
					String url = MessageUtils.readPrefixedString(realContent);
					msg.setContent(MessageUtils.extractPayload(realContent));
					((MediaMessage) msg).setUrl(url);

					msg.setType(MessageType.BIG_IMAGE);
					break;
				case 4:
					msg = new VoiceMessage();
					// Voice entries keep only the decoded url; no content bytes are set.
					url = StringCodec.decode(realContent);
					((VoiceMessage) msg).setUrl(url);

					msg.setType(MessageType.VOICE_FILE);
					break;
				}
				if (msg != null) {
					// DateTime and SenderID are read only for kept messages; a missing key throws
					// and discards the whole list.
					msg.setDate(current.getLong("DateTime"));
					msg.setSendUserId(current.getString("SenderID"));
					messageList.add(msg);
				}
			}
			this.onNoticesLoaded(messageList);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.onNoticesLoaded(null);

			// On failure, onNoticesLoaded receives null and the task receives false.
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
	public void onFailure(int statusCode) {
		super.onFailure(statusCode);
	}

	public void onNoticesLoaded(ArrayList messageList) {

	}

}
