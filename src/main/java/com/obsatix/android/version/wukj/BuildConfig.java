package com.obsatix.android.version.wukj;

// Wrapper for environment-specific properties
public final class BuildConfig {

	public final static boolean DEBUG = true;

}
