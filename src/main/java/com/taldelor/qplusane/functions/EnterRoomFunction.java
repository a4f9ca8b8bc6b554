/*
 * Enters the room whose integer id is the first argument and returns enterRoom's result wrapped
 * for the runtime; a missing or non-integer argument, or any other exception, yields null.
 */
package com.taldelor.qplusane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	进入语音聊天室
 *
 */
public final class EnterRoomFunction implements FREFunction {
	/**
	 * 参数格式为  "roomID"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args)
	{

		FREObject result = null;
		try {
			int roomId = args[0].getAsInt();
			Log.d("API","enter room: " + roomId);
			result = FREObject.newObject(ChatImageManager.getInstance().enterRoom(roomId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
