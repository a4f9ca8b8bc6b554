/*
 * Leaves the room whose integer id is the first argument and returns leaveRoom's result; any
 * exception, including a missing argument, is printed and the call returns null.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	离开语音聊天室
 *
 */
public final class LeaveRoomFunction implements FREFunction {
	/**
	 * 参数格式为  "roomID"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args)
	{
		FREObject result = null;
		try {
			int roomId = args[0].getAsInt();
			result = FREObject.newObject(ChatImageManager.getInstance().leaveRoom(roomId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
