package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	请求聊天室列表
 *
 */
public final class ReqRoomListFunction implements FREFunction {

	/**
	 * 参数格式为  页码(int)
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			// A missing or non-int argument is caught and printed, and null is returned in place
			// of a page result.
			result = FREObject.newObject(ChatImageManager.getInstance().requestRoomList(args[0].getAsInt()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
