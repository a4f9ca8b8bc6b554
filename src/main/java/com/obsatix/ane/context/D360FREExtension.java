/*
 * Extension entry point: every createContext call logs and returns a new D360Context, whatever the
 * context type string.
 */
package com.obsatix.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class D360FREExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		Log.e("Demo", "-------Start----------");
		return new D360Context();
	}

	@Override
	public void initialize() {

	}

	@Override
	public void dispose() {

	}

}
