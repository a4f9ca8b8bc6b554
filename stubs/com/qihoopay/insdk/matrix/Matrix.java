// Stand-in for the sign-in/payment SDK (com.qihoopay.*), which cannot be had here.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

import java.security.SecureRandom;

/**
 * Starts the intent's screen on the given activity and answers the callback at once by the
 * intent's "function_code": sign-in (1) gives a fresh authorization code, payment (2) always an
 * unpaid answer; the user (8) and settings (20) screens answer nothing.
 */
public class Matrix {
	private static final String TAG = "Matrix";
	private static final SecureRandom RANDOM = new SecureRandom();

	private Matrix() {
	}

	public static void init(Activity activity) {
		Log.d(TAG, "init on " + activity);
	}

	public static void destroy(Activity activity) {
		Log.d(TAG, "destroy on " + activity);
	}

	public static void invokeActivity(Activity activity, Intent intent, IDispatcherCallback callback) {
		activity.startActivity(intent);
		String answer = answer(intent.getIntExtra("function_code", 0));
		if (callback != null && answer != null) {
			callback.onFinished(answer);
		}
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		invokeActivity(activity, intent, callback);
	}

	private static String answer(int functionCode) {
		switch (functionCode) {
		case 1:
			return "{\"errno\":0,\"data\":{\"code\":\"" + Long.toHexString(RANDOM.nextLong()) + "\"}}";
		case 2:
			return "{\"error_code\":1,\"error_msg\":\"not paid\"}";
		default:
			return null;
		}
	}
}
