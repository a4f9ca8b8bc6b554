package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;

/**
 * 	删除好友
 *
 */
public final class ReqDeleteFriendFunction implements FREFunction {

	/**
	 * 参数格式为  好友ID(String)
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			// A missing or non-string argument is caught and printed, and null is returned in
			// place of a result.
			result = FREObject.newObject(ChatImageManager.getInstance().requestDeleteFriend(args[0].getAsString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
