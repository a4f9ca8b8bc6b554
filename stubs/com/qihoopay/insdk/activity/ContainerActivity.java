// Stand-in for the sign-in/payment SDK (com.qihoopay.*), which cannot be had here.
package com.qihoopay.insdk.activity;

import android.app.Activity;

/** The SDK's screen; the intent's "function_code" extra says which one (1 sign-in, 2 payment, 8 user, 20 settings). */
public class ContainerActivity extends Activity {
}
