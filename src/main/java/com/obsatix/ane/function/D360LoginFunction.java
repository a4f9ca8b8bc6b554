/*
 * Opens the SDK login screen from ActionScript and reports the outcome back as an asynchronous
 * status event. call stores the context in a static field, builds an Intent from the orientation
 * and background flags, and passes it to Matrix.invokeActivity together with mLoginCallback. When
 * the SDK finishes, the callback pulls an authorization code out of the JSON reply and dispatches
 * it inside a small XML document as a login_result event. Because freContext is static, events go
 * to the context of the most recent call.
 */
package com.obsatix.ane.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class D360LoginFunction implements FREFunction {

	public static FREContext freContext;
	public static Boolean isLandscape;
	public static Boolean isBgTransparent;
	protected static final String RESPONSE_TYPE_CODE = "code";
	private static final String AUTH_CODE = "code";
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d("test", "mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				serializer.setOutput(writer);
				serializer.startDocument("utf-8", null);
				serializer.startTag("", "root");
				serializer.startTag("", "authorizationCode");
				// Without a code (failed or cancelled login) the element is left empty.
				if (authorizationCode != null)
					serializer.text(authorizationCode);
				serializer.endTag("", "authorizationCode");
				serializer.endTag("", "root");
				serializer.endDocument();

				// The event level is the whole XML string, for example
				// <root><authorizationCode>abc</authorizationCode></root> after the XML
				// declaration.
				freContext.dispatchStatusEventAsync(
						"login_result",
						writer.toString());
			} catch (Exception e) {
				Log.e("test", e.toString());
				e.printStackTrace();
			}
		}
	};

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			Log.e("test", "-------Login----------");
			// args[0] and args[1] must be AIR Booleans; fewer than two arguments or a wrong type
			// is caught and logged below, so the login screen is not opened and null is returned.
			isLandscape = args[0].getAsBool();
			isBgTransparent = args[1].getAsBool();
			// This must be set before getLoginIntent runs, because that method reads freContext to
			// get the activity for the Intent.
			freContext = context;
			Intent intent = getLoginIntent(isLandscape, isBgTransparent);
			Matrix.invokeActivity(context.getActivity(), intent, mLoginCallback);
			Log.e("test", "-------Login  call over----------");
		} catch (IllegalStateException e) {
			Log.e("test", e.toString());
		} catch (Exception e) {
			Log.e("test", e.toString());
		}
		return result;
	}

	/**
	 * Returns data.code only when the reply parses as JSON with errno 0; for example
	 * {"errno":0,"data":{"code":"abc"}} gives abc. Empty input, a non-zero errno or any missing
	 * key gives null.
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString(AUTH_CODE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("test", "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}

	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		// function_code 1 is the value this login path passes; the pay, setting and user functions
		// pass 2, 20 and 8 in the same key.
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(freContext.getActivity(),
				ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
