/*
 * Forwards straight to StoreKitActivity and finishes, so this proxy does not stay on the back
 * stack.
 */
package com.flk.unityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasalia.storekit.StoreKitActivity;

/**
 * Starts the game's Unity activity and closes.
 */
public class CustomUnityPlayerProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, StoreKitActivity.class));
		finish();
	}
}
