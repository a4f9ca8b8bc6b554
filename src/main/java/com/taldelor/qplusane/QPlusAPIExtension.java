/*
 * Gives the runtime one shared extension context, created on the first request and kept in a
 * static field until dispose.
 */
package com.taldelor.qplusane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * 	ANE 主入口类，此类用于创建ane context
 *
 */
public class QPlusAPIExtension implements FREExtension {
	public static final String TAG = "QPlusAPIExtension";
	/**
	 * Function classes read this field to reach the context's listeners; it is null before the
	 * first createContext call and after dispose.
	 */
	public static QPlusAPIExtensionContext extContext = null;	

	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG, "Extension createContext: " +  contextType);
		if (extContext == null)
		{
			extContext = new QPlusAPIExtensionContext();
		}
		
		return extContext;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "Extension disposed.");
		extContext = null;
	}

	@Override
	public void initialize() {
		Log.d(TAG, "Extension initialized.");
	}

}
