/*
 * Lazily creates one shared Test on the first GetInstance call and logs construction and each
 * testcall under the UNITY tag.
 */
package com.drasalia.storekit;

import android.util.Log;

public class Test {
	private static Test sInstance = null;

	public Test() {
		Log.d("UNITY", "Test constructor");
	}
	
	public static Test GetInstance() {
		if (sInstance == null) {
			sInstance = new Test();
			Log.d("UNITY", "Iniziallizzato");
		}
		return sInstance;
	}
	
	public void testcall() {
		Log.d("UNITY", "Test call");
	}
}
