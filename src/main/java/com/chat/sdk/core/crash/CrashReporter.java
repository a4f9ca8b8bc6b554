/*
 * Turns crash reporting on or off from the boolean preference "acra.enable", which counts as true
 * when it is missing or cannot be read. register reads the preference once and subscribes to later
 * changes. A true value sets up the CrashHandler singleton with mail recipients and the stored
 * context; a false value seen after a change disables that handler. The context sits in a static
 * field shared by both instances, so getInstance must run before register or enableReporting.
 */
package com.chat.sdk.core.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StorageDirs;

import java.io.File;

public final class CrashReporter implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static CrashReporter defaultInstance = null;
	private static CrashReporter contextInstance = null;
	private static Context context;

	private CrashReporter() {
	}

	private CrashReporter(Context context) {
		CrashReporter.context = context;
	}

	public static CrashReporter getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new CrashReporter();
		}

		return defaultInstance;
	}

	public static CrashReporter getInstance(Context context) {
		if (contextInstance == null) {
			contextInstance = new CrashReporter(context);
		}

		// Each call replaces the shared context, even when the instance already exists.
		CrashReporter.context = context;
		return contextInstance;
	}

	public static void initialize() {
	}

	private void enableReporting() {
		Logger.debug("ACRA",
				"ACRA is enabled for " + context.getPackageName() + ",intializing...");

		CrashHandler config = CrashHandler.getInstance();

		config.setMailRecipients(new String[] { "reporter1@mail.example", "reporter2@mail.example" });

		config.init(context);
	}

	/**
	 * Builds the name in the crash directory from the current time, formatted down to seconds,
	 * with a .txt suffix.
	 */
	public static File newCrashFile() {

		return new File(StorageDirs.getCrashDir(), "crash"
				+ DateFormat.format("yyyy-MM-dd hh-mm-ss", System.currentTimeMillis()) + ".txt");
	}

	public final void register() {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// A stored value of another type makes getBoolean throw; the empty catch keeps the true
		// default.
		boolean enabled = true;
		try {
			enabled = defaultSharedPreferences.getBoolean("acra.enable", true);
		} catch (Exception e) {
		}
		
		if (enabled) {
			enableReporting();
		} else {
			Logger.debug("ACRA", "ACRA is disabled for " + context.getPackageName() + ".");
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		// Changes to any other key are ignored.
		if ("acra.enable".equals(key)) {
			boolean enabled = true;
			try {
				enabled = prefs.getBoolean(key, true);
			} catch (Exception e) {
			}
			if (enabled) {
				enableReporting();
			} else {
				CrashHandler.getInstance().disable();
			}
		}
	}
}
