/*
 * Initialises the shared ChatImageManager with the string in the first argument and the
 * application context of the runtime's activity, and returns null.
 */
package com.taldelor.qplusane.functions;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.taldelor.qplusane.QPlusAPIExtensionContext;

/**
 * 	初始化SDK
 *
 */
public final class InitFunction implements FREFunction {

	@Override
	public final FREObject call(FREContext context, FREObject[] args) 
	{
		// Runs outside the try, so a failure here is not caught or logged.
		Activity activity = ((QPlusAPIExtensionContext) context).getActivity();
		try
		{
			ChatImageManager.getInstance().init(args[0].getAsString(), activity.getApplicationContext());
		}
		catch ( Exception e )
		{
			String error = e.getLocalizedMessage();
			Log.d("QPlusAPINative", String.valueOf(error));
		}
		return null;
	}
}
