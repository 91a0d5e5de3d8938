/*
 * Hosts the Unity player and sets up the billing manager on creation with its built-in default
 * key, so the manager exists before any Unity script calls the binding. The other lifecycle
 * overrides only pass through to the Unity activity and log.
 */
package com.drasalia.storekit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/*
 * 
 * classe ponte tra android e unity che inizializza l'activity di android di unity
 * 
 */

public class StoreKitActivity extends UnityPlayerActivity {
	private static final String TAG = "UNITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Activity creata");
		// Runs after super.onCreate. FirstInit ignores every later call, so a key passed
		// afterwards through StoreKitBinding.Init(String) has no effect.
		StoreKitManager.FirstInit(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "Activity avviata");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Activity riesumata");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "Activity in pausa");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "Activity fermata");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Activity distrutta");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}
}
