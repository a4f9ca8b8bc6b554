package com.obsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.obsatix.android.version.context.AndroidFREExtension;
import com.obsatix.wkj.bz.android.killer.ane.context.UuzuFREExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** ForceExit reached through both extensions that expose it: it only logs the app name. */
@RunWith(RobolectricTestRunner.class)
public class ForceExitTest {

	private static void assertForceExitLogsAppName(FREExtension extension) {
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// Any status event fails the test, so ForceExit must not dispatch one.
		context.setStatusListener((code, level) -> {
			throw new AssertionError("unexpected event " + code);
		});

		// ForceExit returns null.
		assertNull(context.getFunctions().get("ForceExit").call(context, new FREObject[0]));

		// Both tags must carry the same name, "Killer".
		assertEquals("Killer", ShadowLog.getLogsForTag("APP_Name").get(0).msg);
		assertEquals("Killer", ShadowLog.getLogsForTag("APP_Name getIdenity").get(0).msg);
	}

	@Test
	public void uuzuExtensionForceExitLogsAppName() {
		// Both extensions must give a context whose ForceExit behaves the same.
		assertForceExitLogsAppName(new UuzuFREExtension());
	}

	@Test
	public void androidExtensionForceExitLogsAppName() {
		assertForceExitLogsAppName(new AndroidFREExtension());
	}
}
