/*
 * Entry point for an Adobe AIR native extension that gives the runtime a new UuzuContext and keeps
 * no state of its own.
 */
package com.obsatix.wkj.bz.android.killer.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UuzuFREExtension implements FREExtension {

	@Override
	public void initialize() {
    }
	
	@Override
	public FREContext createContext(String contextType) {
		// contextType is not checked, so every requested context type gets a UuzuContext.
		return new UuzuContext();
	}

	@Override
	public void dispose() {
    }

}
