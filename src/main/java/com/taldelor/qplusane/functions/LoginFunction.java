/*
 * Logs in with the account name in the first argument, passing false as login's second argument;
 * the call returns null whether or not the login was started.
 */
package com.taldelor.qplusane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.login.session.LoginManager;
import com.client.sdk.api.util.StringCodec;

/**
 *	登陆
 * 
 *
 */
public final class LoginFunction  implements FREFunction {
	/**
	 * 参数格式为  "用户账户名"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			ChatImageManager.getInstance();
			String userId = args[0].getAsString();
			// The limit counts encoded bytes, not characters: an id that encodes to 37 bytes is
			// rejected and logged, while 36 bytes passes.
			if (StringCodec.encode(userId).length > 36)
				throw new IllegalArgumentException("userID is too long, must less than 36 byte.");
			LoginManager.getInstance().login(userId, false);
		}
		catch ( Exception e )
		{
			String error = e.getLocalizedMessage();
			Log.d("QPlusAPINative", error);
		}
		return null;
	}

}
