/*
 * Returns the friend list request's result wrapped for the runtime; only FREWrongThreadException
 * is caught, so any other exception, including one from the request itself, propagates out of this
 * call.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.almefen.effect.ChatImageManager;

/**
 * 	请求最近联系人列表
 *
 */
public final class ReqFriendListFunction implements FREFunction {

	/**
	 * 参数格式为  无参数
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			result = FREObject.newObject(ChatImageManager.getInstance().requestFriendList());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}

}
