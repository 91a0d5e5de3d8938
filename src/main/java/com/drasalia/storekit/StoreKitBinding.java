/*
 * Static entry points that Unity scripts call by name. Each one logs and forwards to the single
 * StoreKitManager, so every call except Init needs FirstInit to have run already, since until then
 * GetInstance returns null.
 */
package com.drasalia.storekit;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StoreKitBinding {
	private static final String TAG = "StoreKit Plugin";

	public static void Init() {
		Log.i(TAG, "Init 1");
		StoreKitManager.FirstInit(UnityPlayer.currentActivity);
	}

	public static void Init(String key) {
		Log.i(TAG, "Init 2");
		StoreKitManager.FirstInit(UnityPlayer.currentActivity, key);
	}

	public static boolean CanMakePayments() {
		Log.i(TAG, "CanMakePayments");
		// Checks support directly each time and also refreshes the flag that BuyItem tests before
		// it sends a purchase.
		boolean result = StoreKitManager.GetInstance().IsBillingSupported();
		Log.d(TAG, Boolean.toString(result));
		return result;
	}

	public static void RequestProductData(String productID) {
		Log.i(TAG, "RequestProductData");
		StoreKitManager.GetInstance().RequestProductData(productID);
	}
	
	public static void PurchaseProduct(String productID, int quantity)
	{
		Log.i(TAG, "PurchaseProduct");
		StoreKitManager.GetInstance().BuyItem(productID, quantity);
	}

	/**
	 * Clears the shared manager, after which GetInstance returns null until FirstInit runs again.
	 */
	public static void Stop() {
		Log.i(TAG, "Stop");
		StoreKitManager.GetInstance().Stop();
	}
}
