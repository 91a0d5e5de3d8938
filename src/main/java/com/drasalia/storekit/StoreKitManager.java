/*
 * Bridges a billing controller library to Unity. FirstInit builds one shared instance, which
 * registers itself as the billing observer and starts a support check. Calls from Unity arrive
 * through StoreKitBinding, and the observer callbacks report back with UnitySendMessage to the
 * GameObject named StoreKitManager. A purchase goes from BuyItem through requestPurchase to
 * onPurchaseIntent, which starts the pending intent, and results come back through
 * onRequestPurchaseResponse and onPurchaseStateChanged. The support flag, activity, context and
 * key are static, so every call shares them and each constructor overwrites them.
 */
package com.drasalia.storekit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class StoreKitManager implements IBillingObserver {
	protected static final String KEY_TRANSACTIONS_RESTORED = "net.robotmedia.billing.transactionsRestored";
	/**
	 * Holds the result of the last support check. BuyItem does nothing while it is false, so
	 * onBillingChecked or IsBillingSupported must set it before any purchase can be requested.
	 */
	private static boolean _hasBillingSupport = false;

	private static StoreKitManager sInstance = null;
	private static Context _context = null;
	/**
	 * The activity is used to start purchase intents and to open preferences. Every other billing
	 * call gets _context, the application context taken from it.
	 */
	private static Activity _activity = null;

	protected static final String TAG = "UNITY";

	private SharedPreferences _preferences;

	private static String _base64EncodedPublicKey;

	/**
	 * Returns null before FirstInit and again after Stop.
	 */
	public static StoreKitManager GetInstance() {
		Log.d(TAG, "getinstance");
		return sInstance;
	}

	public static void FirstInit(Activity activity)
	{
		FirstInit(
				activity,
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAki2metP+ztBoUMH7EDV78xTHV8DHVECRpxK7rB93WTH9RedAZQGyc9XB9yTj1OI8r+EURwIDI49S1z3BY5FcsRK1emjohLfxJ+qhHA2yuyOkleD7FbdAiUn/V/KU+capzhYBgVxQ4W6ZrX0CaXAr5ctlkZIb4lq92KtV7g8DKLmcdqvDDuDEnYqCbfTfzaEC6kpJe1eKknJnDonK4g6dIdhmmBkX6naXA9fBqCqowy2XGeTTZv8YZnA3aYK1JfVRU29FCFBQePH4NeWAvHAwuSGopxGLuePgXdXsMgdYBVHspXo5I5TyglUb60GmCi/RKss12ML0UN3rvOVaXJrfmwIDAQAB");
	}

	/**
	 * Only the first call creates the instance, and later calls are ignored along with their key.
	 * The key is stored after the constructor returns, which still reaches the configuration
	 * because getPublicKey reads the static field each time it is called.
	 */
	public static void FirstInit(Activity activity, String key) {
		Log.d(TAG, "Inizializzazione 2");
		if (sInstance == null) {
			Log.d(TAG, "Inizializzazione 3");
			sInstance = new StoreKitManager(activity);
			_base64EncodedPublicKey = key;
			Log.d(TAG, "Iniziallizzato");
		}
	}

	/**
	 * Installs the global billing configuration, then registers this object so later billing
	 * events reach its callbacks, then starts a support check.
	 */
	public StoreKitManager(Activity activity) {
		Log.d(TAG, "Starting billing service");
		_activity = activity;
		_context = _activity.getApplicationContext();

		// setting debug to false
		BillingController.setDebug(false);

		// setting configuration
		BillingController
				.setConfiguration(new BillingController.IConfiguration() {

					@Override
					public byte[] getObfuscationSalt() {
						return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
					}

					@Override
					public String getPublicKey() {
						return _base64EncodedPublicKey;
					}
				});

		Log.d(TAG, "prima di inizializzare observer");

		BillingController.registerObserver(this);
		BillingController.checkBillingSupported(_context);

		Log.d(TAG, "observer inizializzato");
	}

	/**
	 * Unregisters and clears the shared instance, and a second call finds it null and does
	 * nothing. The static activity, context and support flag keep their values.
	 */
	public void Stop() {
		Log.d(TAG, "Stopping billing service");
		if (sInstance != null) {
			BillingController.unregisterObserver(sInstance);
			sInstance = null;
		}
	}

	/**
	 * Reads the status synchronously instead of waiting for onBillingChecked. Any status other
	 * than SUPPORTED sets and returns false.
	 */
	public boolean IsBillingSupported() {
		Log.d(TAG, "Billing supported");
		final BillingController.BillingStatus response = BillingController
				.checkBillingSupported(_context);
		if (response == BillingController.BillingStatus.SUPPORTED) {
			_hasBillingSupport = true;
		}
		else {
			_hasBillingSupport = false;
		}

		return _hasBillingSupport;
	}

	public void RequestProductData(String productID) {
		UnityPlayer.UnitySendMessage("StoreKitManager", "productListReceived",
				"");
	}

	public boolean BuyItem(String productID, int quantity) {

		if (_hasBillingSupport) {
			try {
				// An exception from the request is only printed, so Unity gets no message when
				// this call throws.
				BillingController.requestPurchase(_context, productID, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	@Override
	public void onBillingChecked(boolean supported) {
		Log.d(TAG, "NEW Billing supported");
		// Keeps the flag that BuyItem checks in step with this report before Unity is told.
		_hasBillingSupport = supported;

		// 0 = true, 1 = false
		UnityPlayer.UnitySendMessage("StoreKitManager", "billingSupported",
				supported == true ? "0" : "1");
	}

	@Override
	public void onPurchaseIntent(String productId, PendingIntent purchaseIntent) {
		// Uses the stored activity rather than the application context to launch the purchase.
		BillingController.startPurchaseIntent(_activity, purchaseIntent, null);
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		Log.d(TAG, "NEW Billing state changed");
		switch (state) {
		case PURCHASED:
			Log.i(TAG, "Item purchased successfully.");
			// Only productIdentifier comes from the callback, and the other four fields always
			// hold the same values. For example, item "coins" sends
			// {"productIdentifier":"coins","transactionIdentifier":"","transactionDate":"0","transactionReceipt":"","quantity":"1"},
			// with key order set by the Hashtable.
			Hashtable<String, String> myhash = new Hashtable<String, String>();

			myhash.put("productIdentifier", itemId);
			myhash.put("transactionIdentifier", "");
			myhash.put("transactionDate", "0");
			myhash.put("transactionReceipt", "");
			myhash.put("quantity", "1");

			Gson gson = new Gson();

			String json = gson.toJson(myhash);
			Log.d(TAG, json);

			UnityPlayer.UnitySendMessage("StoreKitManager", "purchaseSuccessful", json);

			break;
			
		// A CANCELLED state is reported as purchaseFailed. purchaseCancelled is sent only from
		// onRequestPurchaseResponse.
		case CANCELLED:
			Log.i(TAG, "Purchase error from server");
			UnityPlayer.UnitySendMessage("StoreKitManager", "purchaseFailed", "");
			break;
			
		case REFUNDED:
			Log.i(TAG, "Purchase has been refunded.");
			// Builds the same JSON shape as a purchase but sends it as refundSuccessful.
			Hashtable<String, String> dictionary = new Hashtable<String, String>();
			dictionary.put("productIdentifier", itemId);
			dictionary.put("transactionIdentifier", "");
			dictionary.put("transactionDate", "0");
			dictionary.put("transactionReceipt", "");
			dictionary.put("quantity", "1");

			Gson gson1 = new Gson();

			String json1 = gson1.toJson(dictionary);
			UnityPlayer.UnitySendMessage("StoreKitManager", "refundSuccessful", json1);
			break;
			
		// Every other state also reaches Unity as purchaseFailed with an empty message.
		default:
			Log.i(TAG, "purchase failed");
			UnityPlayer.UnitySendMessage("StoreKitManager", "purchaseFailed", "");
			break;
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		Log.d(TAG, "NEW Billing purchase response");
		switch (response) {
		// Only logs here, because Unity hears of success solely through onPurchaseStateChanged.
		case RESULT_OK:
			Log.i(TAG, "purchase was successfully sent to server");
			break;

		case RESULT_USER_CANCELED:
			Log.i(TAG, "user canceled purchase");
			UnityPlayer.UnitySendMessage("StoreKitManager", "purchaseCancelled", response.toString());
			break;
			
		default:
			Log.i(TAG, "purchase failed");
			// Unlike the purchase-state failure, this one carries the response code's text as the
			// message.
			UnityPlayer.UnitySendMessage("StoreKitManager", "purchaseFailed", response.toString());
			break;
		}
	}

	@Override
	public void onTransactionsRestored() {
		// Records in the default shared preferences that transactions were restored. commit writes
		// synchronously and its result is ignored.
		_preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
		final SharedPreferences.Editor edit = _preferences.edit();

		edit.putBoolean(KEY_TRANSACTIONS_RESTORED, true);
		edit.commit();

	}
}
