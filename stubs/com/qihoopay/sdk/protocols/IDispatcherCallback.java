// Stand-in for the sign-in/payment SDK (com.qihoopay.*), which cannot be had here.
package com.qihoopay.sdk.protocols;

/** Receives the SDK screen's answer as a JSON string. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
