package com.obsatix.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.obsatix.ane.context.D360FREExtension;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.sdk.protocols.IDispatcherCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The D360 functions called the way the host calls them, against the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class D360FunctionsTest {
	/**
	 * Matches the code inside the login_result XML; group 1 is the code. A cancelled login is told
	 * apart by this pattern finding nothing.
	 */
	private static final Pattern CODE = Pattern.compile(
			"<root><authorizationCode>([^<]+)</authorizationCode></root>");

	private Activity activity;
	private FREContext context;
	/**
	 * Each status event as {code, level}, in the order the context sent them. Tests that expect no
	 * event assert this list stays empty.
	 */
	private final List<String[]> events = new ArrayList<>();

	@Before
	public void setUp() {
		D360FREExtension extension = new D360FREExtension();
		extension.initialize();
		context = extension.createContext("");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		// Events are collected here rather than sent on, so tests can count them and read their
		// levels.
		context.setStatusListener((code, level) -> events.add(new String[] {code, level}));
	}

	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	/**
	 * Takes the next activity started from the host activity. It must be the container screen with
	 * this function code, where -1 means the extra is missing.
	 */
	private Intent startedScreen(int functionCode) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(functionCode, intent.getIntExtra("function_code", -1));
		return intent;
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void initInitialisesSdkOnHostActivity() {
		assertNull(call("D360Init"));
		assertTrue(logged("Matrix", "init on " + activity));
	}

	@Test
	public void loginSendsFreshCodeInLoginResult() throws Exception {
		assertNull(call("D360Login", FREObject.newObject(true), FREObject.newObject(false)));
		Intent intent = startedScreen(1);
		assertTrue(intent.getBooleanExtra("screen_orientation", false));
		assertEquals("code", intent.getStringExtra("response_type"));
		// A second login, so its code can be compared with the first. Each login must give a new
		// code, not a repeat of the last one.
		call("D360Login", FREObject.newObject(true), FREObject.newObject(false));

		assertEquals(2, events.size());
		assertEquals("login_result", events.get(0)[0]);
		Matcher first = CODE.matcher(events.get(0)[1]);
		Matcher second = CODE.matcher(events.get(1)[1]);
		assertTrue(events.get(0)[1], first.find());
		assertTrue(events.get(1)[1], second.find());
		assertNotEquals(first.group(1), second.group(1));
	}

	@Test
	public void aCancelledLoginStillSendsLoginResult() throws Exception {
		call("D360Login", FREObject.newObject(true), FREObject.newObject(false));
		// Drops the first login's event so that only the cancel's event is counted below.
		events.clear();
		FREFunction login = context.getFunctions().get("D360Login");
		// Read by reflection to get the callback the login function hands on. Finishing it with an
		// empty answer acts like a cancel, which must still send login_result without a code.
		Field callback = login.getClass().getDeclaredField("mLoginCallback");
		callback.setAccessible(true);
		((IDispatcherCallback) callback.get(login)).onFinished("");

		assertEquals(1, events.size());
		assertEquals("login_result", events.get(0)[0]);
		assertFalse(events.get(0)[1], CODE.matcher(events.get(0)[1]).find());
	}

	@Test
	public void payStartsPaymentScreenWithAllValuesAndIsUnpaid() throws Exception {
		String[] keys = {"access_token", "qihoo_user_id", "amount", "rate", "product_name",
				"product_id", "notify_uri", "app_name", "app_user_name", "app_user_id",
				"app_ext_1", "app_ext_2", "app_order_id"};
		// The 13 text values in the order of keys, then the orientation flag as the 14th argument.
		FREObject[] args = new FREObject[14];
		for (int i = 0; i < keys.length; i++) {
			args[i] = FREObject.newObject("v" + i);
		}
		args[13] = FREObject.newObject(true);
		assertNull(call("D360Pay", args));

		Bundle extras = startedScreen(2).getExtras();
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], "v" + i, extras.getString(keys[i]));
		}
		assertTrue(extras.getBoolean("screen_orientation"));
		// The key must be present but hold no array.
		assertTrue(extras.containsKey("pay_type_definition"));
		assertNull(extras.getStringArray("pay_type_definition"));

		// The pay callback logs its answer under testPay. A non-zero error_code means unpaid, and
		// no status event is sent for it.
		String answer = ShadowLog.getLogsForTag("testPay").get(0).msg
				.replace("mPayCallback, data is ", "");
		assertNotEquals(0, new JSONObject(answer).getInt("error_code"));
		assertTrue(events.isEmpty());
	}

	@Test
	public void userexecuteStartsUserScreen() throws Exception {
		assertNull(call("D360Userexecute", FREObject.newObject(false)));
		assertTrue(startedScreen(8).hasExtra("screen_orientation"));
		assertTrue(events.isEmpty());
	}

	@Test
	public void sdkSettingStartsSettingsScreen() throws Exception {
		assertNull(call("D360SdkSetting", FREObject.newObject(true)));
		assertTrue(startedScreen(20).getBooleanExtra("screen_orientation", false));
		assertTrue(events.isEmpty());
	}

	@Test
	public void onDestoryReleasesSdkOnHostActivity() {
		assertNull(call("D360onDestory"));
		assertTrue(logged("Matrix", "destroy on " + activity));
	}
}
