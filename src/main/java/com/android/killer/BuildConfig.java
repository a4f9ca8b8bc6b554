package com.android.killer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
