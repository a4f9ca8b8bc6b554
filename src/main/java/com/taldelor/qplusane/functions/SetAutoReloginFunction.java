package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.login.session.LoginManager;

/**
 * 	设置自动重连开关
 *
 */
public final class SetAutoReloginFunction implements FREFunction {

	/**
	 * 参数格式为  是否自动重连(Boolean)
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) {
		// Always returns null. A bad or missing argument is only printed.
		try {
			LoginManager.getInstance().setAutoRelogin(args[0].getAsBool());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
