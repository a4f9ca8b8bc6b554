/*
 * Returns hasRoomChat's result for the room id in the first argument; any exception, such as a
 * missing or non-integer argument, makes the call return null instead.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	检测用户是否进入语音聊天室
 *
 */
public final class IsRoomEnteredFunction implements FREFunction {
	/**
	 * 参数格式为  "roomID"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try {
			int roomId = args[0].getAsInt();
			result = FREObject.newObject(ChatImageManager.getInstance().hasRoomChat(roomId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
