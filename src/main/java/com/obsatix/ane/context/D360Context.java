/*
 * Builds the table that maps each ActionScript-callable name to its native function object, so the
 * runtime can route a call by its string key to the init, login, pay, user, destroy or setting
 * handler.
 */
package com.obsatix.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.obsatix.ane.function.D360InitFunction;
import com.obsatix.ane.function.D360LoginFunction;
import com.obsatix.ane.function.D360PayFunction;
import com.obsatix.ane.function.D360SdkSettingFunction;
import com.obsatix.ane.function.D360UserexecuteFunction;
import com.obsatix.ane.function.D360onDestoryFunction;

import java.util.HashMap;
import java.util.Map;

public class D360Context extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map with fresh function instances is built on every call, and the keys must
		// match the names the ActionScript side calls exactly, including the spelling of
		// D360onDestory.
		Map<String, FREFunction> FunctionMap = new HashMap<String, FREFunction>();
		// Init
		FREFunction function = new D360InitFunction();
		FunctionMap.put("D360Init", function);
		// Login
		function = new D360LoginFunction();
		FunctionMap.put("D360Login", function);
		// Pay
		function = new D360PayFunction();
		FunctionMap.put("D360Pay", function);
		// Userexecute
		function = new D360UserexecuteFunction();
		FunctionMap.put("D360Userexecute", function);
		// onDestory
		function = new D360onDestoryFunction();
		FunctionMap.put("D360onDestory", function);
		// SdkSetting
		function = new D360SdkSettingFunction();
		FunctionMap.put("D360SdkSetting", function);
		
		Log.e("Demo", "-------Start  init ----------");
		return FunctionMap;
	}

}
