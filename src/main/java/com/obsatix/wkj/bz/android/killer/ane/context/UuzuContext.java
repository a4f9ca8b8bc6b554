package com.obsatix.wkj.bz.android.killer.ane.context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.obsatix.ane.function.ForceExit;

import java.util.HashMap;
import java.util.Map;

/**
 * Native context that exposes ForceExit; created by both UuzuFREExtension and AndroidFREExtension.
 */
public class UuzuContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and a new ForceExit on every call, so no instance is shared between calls.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("ForceExit", new ForceExit());
		return functionMap;
	}

}
