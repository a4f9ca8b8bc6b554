/*
 * Starts an SDK payment from ActionScript. call copies thirteen string arguments into a
 * QihooPayInfo and takes a fourteenth, Boolean argument as the orientation flag. It then builds an
 * Intent with function_code 2 and launches it through Matrix.invokeActivity. The callback logs the
 * raw reply and reads its fields, but it sends no event back to ActionScript.
 */
package com.obsatix.ane.function;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class D360PayFunction implements FREFunction {

	/**
	 * Assigned in call before getPayIntent runs, because that method reads it for the launching
	 * activity; the field holds the context of the latest call.
	 */
	private FREContext paycContext;
	private IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);
			try {
				// A reply that is not JSON, or that lacks error_code or error_msg, throws
				// JSONException, which is only printed.
				JSONObject jsonRes = new JSONObject(data);
				jsonRes.getInt("error_code");
				jsonRes.getString("error_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject result = null;
		try {
			paycContext = context;
			// The arguments are positional: 0 access token, 1 user id, 2 amount, 3 rate, 4 product
			// name, 5 product id, 6 notify URI, 7 app name, 8 app user name, 9 app user id, 10 and
			// 11 extras, 12 order id, and 13 the landscape flag. A missing index or a wrong type
			// is caught below, and no payment screen opens.
			QihooPayInfo qihooPay = new QihooPayInfo();
			qihooPay.setAccessToken(args[0].getAsString());
			qihooPay.setQihooUserId(args[1].getAsString());
			qihooPay.setMoneyAmount(args[2].getAsString());
			qihooPay.setExchangeRate(args[3].getAsString());
			qihooPay.setProductName(args[4].getAsString());
			qihooPay.setProductId(args[5].getAsString());
			qihooPay.setNotifyUri(args[6].getAsString());
			qihooPay.setAppName(args[7].getAsString());
			qihooPay.setAppUserName(args[8].getAsString());
			qihooPay.setAppUserId(args[9].getAsString());
			qihooPay.setAppExt1(args[10].getAsString());
			qihooPay.setAppExt2(args[11].getAsString());
			qihooPay.setAppOrderId(args[12].getAsString());

			Intent intent = getPayIntent(args[13].getAsBool(), qihooPay);
			Matrix.invokeActivity(context.getActivity(), intent, mPayCallback);
		} catch (IllegalStateException e) {
			Log.e("test", e.toString());
		} catch (Exception e) {
			Log.e("test", e.toString());
		}
		return result;
	}

	private static final String TAG = "testPay";

	private Intent getPayIntent(boolean isLandScape, QihooPayInfo qihooPayInfo) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", qihooPayInfo.getAccessToken());
		bundle.putString("qihoo_user_id", qihooPayInfo.getQihooUserId());
		bundle.putString("amount", qihooPayInfo.getMoneyAmount());
		bundle.putString("rate", qihooPayInfo.getExchangeRate());
		bundle.putString("product_name", qihooPayInfo.getProductName());
		bundle.putString("product_id", qihooPayInfo.getProductId());
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
		bundle.putString("app_name", qihooPayInfo.getAppName());
		bundle.putString("app_user_name",
				qihooPayInfo.getAppUserName());
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
		bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
		bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
		bundle.putStringArray("pay_type_definition",
				qihooPayInfo.getPayTypes());
		bundle.putInt("function_code", 2);
		Intent intent = new Intent(paycContext.getActivity(),
				ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
}
