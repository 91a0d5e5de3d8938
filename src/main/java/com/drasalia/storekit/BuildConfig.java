package com.drasalia.storekit;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
