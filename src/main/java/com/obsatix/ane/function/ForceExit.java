/*
 * Logs diagnostics and returns null; it does not close the activity. It logs app_name looked up
 * through the compiled R.string.app_name constant and again through getIdentifier, along with both
 * resource ids and the package name.
 */
package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.killer.R;

public class ForceExit implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.e("ForceExit", "ForceExit is called");
		Log.e(
				"APP_Name",
				context.getActivity().getResources()
						.getString(R.string.app_name));
		Log.e("R.string.app_name",
				String.valueOf(R.string.app_name));
		// Looking the id up by name in the activity's package lets the log show whether it matches
		// the compiled constant logged above. getIdentifier returns 0 when no such string exists,
		// and getString(0) then throws.
		Log.e("APP_Name getIdenity",
				context.getActivity()
						.getResources()
						.getString(
								context.getActivity()
										.getResources()
										.getIdentifier(
												"app_name",
												"string",
												context.getActivity()
														.getPackageName())));

		Log.e("getIdentifier id",
				new Integer(context.getActivity()
						.getResources()
						.getIdentifier("app_name", "string",
								context.getActivity().getPackageName()))
						.toString());
		Log.e("package name", context.getActivity().getPackageName());

		return null;
	}

}
