/*
 * Stand-in for the Android Market billing library, which no registry serves. No market exists here,
 * so it answers unpaid: billing unsupported, purchases "billing unavailable", never a purchase.
 */
package net.robotmedia.billing;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class BillingController {

	public enum BillingStatus { SUPPORTED, UNSUPPORTED }

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final Set<IBillingObserver> observers = new CopyOnWriteArraySet<IBillingObserver>();

	// Nothing to set up: no market runs here.
	public static void setDebug(boolean debug) {
	}

	public static void setConfiguration(IConfiguration configuration) {
	}

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	public static BillingStatus checkBillingSupported(Context context) {
		for (IBillingObserver observer : observers)
			observer.onBillingChecked(false);
		return BillingStatus.UNSUPPORTED;
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm) {
		for (IBillingObserver observer : observers)
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}

	public static void startPurchaseIntent(Activity activity, PendingIntent purchaseIntent, Intent intent) {
		try {
			activity.startIntentSender(purchaseIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("BillingController", "Purchase intent not sent", e);
		}
	}
}
