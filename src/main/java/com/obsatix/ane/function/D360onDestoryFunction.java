/*
 * Releases the SDK's resources for the context's activity through Matrix.destroy. It takes no
 * arguments, returns null and does not catch exceptions from the destroy call.
 */
package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoopay.insdk.matrix.Matrix;

public class D360onDestoryFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		Log.e("test", "-------Start  D360onDestoryFunction on  ----------");
		Matrix.destroy(context.getActivity());
		Log.e("test", "-------D360onDestoryFunction      over ----------");
		return result;
	}
}
