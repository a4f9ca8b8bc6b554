package com.obsatix.android.version.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.obsatix.wkj.bz.android.killer.ane.context.UuzuContext;

/**
 * Entry point for the native extension; every context type string gets a new UuzuContext.
 */
public class AndroidFREExtension implements FREExtension{

	@Override
	public FREContext createContext(String contextType) {
		return new UuzuContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
