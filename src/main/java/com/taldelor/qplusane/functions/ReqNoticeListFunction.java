/*
 * Returns the notice list request's result wrapped for the runtime; only FREWrongThreadException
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
 * 	请求通知列表
 *
 */
public final class ReqNoticeListFunction implements FREFunction {

	/**
	 * 参数格式为  无参数
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			result = FREObject.newObject(ChatImageManager.getInstance().requestNoticeList());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}

}
