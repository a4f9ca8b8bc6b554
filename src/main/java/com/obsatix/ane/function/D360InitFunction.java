package com.obsatix.ane.function;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoopay.insdk.matrix.Matrix;

/**
 * Initialises the Matrix SDK on the host activity; the counterpart of D360onDestoryFunction.
 * Reads no arguments.
 */
public class D360InitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Always returns null. Nothing here catches an exception thrown by Matrix.init.
		FREObject result = null;
		Log.e("test", "-------Start  D360InitFunction on  ----------");
		Matrix.init(context.getActivity());
		Log.e("test", "-------D360InitFunction      over ----------");
		return result;
	}
}
