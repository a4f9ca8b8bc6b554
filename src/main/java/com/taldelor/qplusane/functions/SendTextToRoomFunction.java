/*
 * Sends the text in the second argument to the room whose integer id is the first and returns the
 * sent message as converted by messageToJson; any exception, such as a missing argument, yields
 * null.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.taldelor.qplusane.media.MessageUtils;

/**
 * 发送消息到聊天室
 * 
 * 
 */
public final class SendTextToRoomFunction implements FREFunction {
	/**
	 * 参数格式为 "roomID, 文本"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			int roomId = args[0].getAsInt();
			String text = args[1].getAsString();
			result = FREObject.newObject( MessageUtils.messageToJson(
					ChatImageManager.getInstance().sendRoomText(roomId,
							text)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
