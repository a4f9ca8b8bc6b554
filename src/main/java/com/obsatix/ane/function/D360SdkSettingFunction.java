/*
 * Opens the SDK setting screen. call takes one Boolean orientation flag, builds an Intent with
 * function_code 20 and hands it to Matrix.execute with a callback that ignores the reply.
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
import com.qihoopay.sdk.protocols.IDispatcherCallback;

public class D360SdkSettingFunction implements FREFunction {

	private FREContext fContext;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.e("test", "-------Start  init on  ----------");
		try {
			// Stored before getSettingIntent runs, because that method builds the Intent from
			// fContext's activity.
			fContext = context;
			Intent intent = getSettingIntent(args[0].getAsBool());
			IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
				}
			};
			// Unlike the login, pay and user functions, this one goes through Matrix.execute
			// rather than Matrix.invokeActivity.
			Matrix.execute(context.getActivity(), intent, mLoginCallback);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		Log.e("test", "-------init      over ----------");
		return result;
	}

	private Intent getSettingIntent(boolean isLandScape) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code",
				20);
		Intent intent = new Intent(fContext.getActivity(),
				ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
