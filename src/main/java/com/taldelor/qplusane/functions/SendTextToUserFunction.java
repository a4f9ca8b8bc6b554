/*
 * Sends the text in the second argument to the user whose string id is the first and returns the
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
 * 发送消息到用户
 * 
 * 
 */
public final class SendTextToUserFunction implements FREFunction {
	/**
	 * 参数格式为 "userID, 文本"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String userId = args[0].getAsString();
			String text = args[1].getAsString();
			result = FREObject.newObject( MessageUtils.messageToJson(
					ChatImageManager.getInstance().sendSingleText(userId,
							text)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
