/*
 * Stores the host and port arguments in LoginManager's static loginHost and loginPort fields. Both
 * arguments are read before either field is set, so a bad port leaves both unchanged, and errors
 * are dropped silently.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.login.session.LoginManager;

/**
 *	修改登录服务器和端口
 * 
 *
 */
public final class SetLoginServerAndPortFunction  implements FREFunction {
	/**
	 * 参数格式为  "host, port"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			String host = args[0].getAsString();
			int port = args[1].getAsInt();
			ChatImageManager.getInstance();
            LoginManager.loginHost = host;
            LoginManager.loginPort = port;
		}
		catch ( Exception e )
		{}
		return null;
	}

}
