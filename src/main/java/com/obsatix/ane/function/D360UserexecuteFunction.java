/*
 * Opens the SDK screen chosen by function_code 8, landscape or not according to the single Boolean
 * argument. It launches the screen through Matrix.invokeActivity with no callback, so nothing is
 * reported back to ActionScript.
 */
package com.obsatix.ane.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

public class D360UserexecuteFunction implements FREFunction {
	private FREContext freContext;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.e("Demo", "-------Start  D360UserexecuteFunction on  ----------");
		try {
			// Assigned before getBBSIntent runs, because that method reads it for the launching
			// activity.
			freContext = context;
			Intent intent = getBBSIntent(args[0].getAsBool());
			Matrix.invokeActivity(context.getActivity(), intent, null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		Log.e("Demo", "-------D360UserexecuteFunction      over ----------");
		return result;
	}

	private Intent getBBSIntent(boolean isLandScape) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 8);
		Intent intent = new Intent(freContext.getActivity(),
				ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
