package com.obsatix.android.version.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point for the native extension; every context type string gets the same AndroidFREContext.
 */
public class AndroidFREExtension implements FREExtension{

	@Override
	public FREContext createContext(String arg0) {
		return new AndroidFREContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
