/*
 * Robolectric tests of the StoreKit bindings against the stub billing library. Each test starts
 * StoreKitActivity, drives StoreKitBinding or the StoreKitManager observer callbacks, and checks
 * the messages that the UnityPlayer stub logs under tag Unity. Log lines are read and cleared in
 * one step, so each check sees only the output since the previous read.
 */
package com.drasalia.storekit;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.unity3d.player.UnityPlayer;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction.PurchaseState;

@RunWith(RobolectricTestRunner.class)
public class StoreKitBindingTest {
	/**
	 * Prefix the UnityPlayer stub writes for the StoreKitManager object, as in "UnitySendMessage
	 * StoreKitManager billingSupported 1".
	 */
	private static final String TO_UNITY = "UnitySendMessage StoreKitManager ";
	private StoreKitActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(StoreKitActivity.class);
	}

	@After
	public void tearDown() {
		// Some tests have already stopped the binding, which leaves no manager to stop.
		if (StoreKitManager.GetInstance() != null)
			StoreKitBinding.Stop();
	}

	private static String log(String tag) {
		StringBuilder messages = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.append(item.msg).append('\n');
		// Clearing makes each call a reset as well, so a bare log("Unity") discards earlier
		// output.
		ShadowLog.clear();
		return messages.toString();
	}

	@Test
	public void activityStartsBillingAndLogsItsLifeCycle() {
		assertNotNull(StoreKitManager.GetInstance());
		// Lifecycle lines use tag UNITY, which is distinct from the stub's Unity tag.
		assertTrue(log("UNITY").contains("Activity riesumata"));
	}

	@Test
	public void initTellsUnityWhetherBillingIsSupported() {
		StoreKitBinding.Stop();
		log("Unity");
		StoreKitBinding.Init();
		assertEquals(TO_UNITY + "billingSupported 1\n", log("Unity"));
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void canMakePaymentsIsFalseWithoutBilling() {
		assertFalse(StoreKitBinding.CanMakePayments());
	}

	@Test
	public void requestProductDataAnswersProductList() {
		log("Unity");
		StoreKitBinding.RequestProductData("sword");
		assertEquals(TO_UNITY + "productListReceived \n", log("Unity"));
	}

	@Test
	public void purchaseResultsReachUnity() {
		log("Unity");
		StoreKitBinding.PurchaseProduct("sword", 1);
		// Before billing is reported supported, a purchase sends nothing to Unity. After
		// onBillingChecked(true), the stub's requestPurchase answers RESULT_BILLING_UNAVAILABLE,
		// which arrives as purchaseFailed.
		assertEquals("", log("Unity"));
		StoreKitManager manager = StoreKitManager.GetInstance();
		manager.onBillingChecked(true);
		log("Unity");
		StoreKitBinding.PurchaseProduct("sword", 1);
		assertEquals(TO_UNITY + "purchaseFailed RESULT_BILLING_UNAVAILABLE\n", log("Unity"));
		manager.onPurchaseStateChanged("sword", PurchaseState.PURCHASED);
		String success = log("Unity");
		assertTrue(success.startsWith(TO_UNITY + "purchaseSuccessful {") && success.contains("\"productIdentifier\":\"sword\""));
		manager.onPurchaseStateChanged("sword", PurchaseState.REFUNDED);
		assertTrue(log("Unity").startsWith(TO_UNITY + "refundSuccessful {"));
		manager.onPurchaseStateChanged("sword", PurchaseState.CANCELLED);
		assertEquals(TO_UNITY + "purchaseFailed \n", log("Unity"));
		manager.onRequestPurchaseResponse("sword", BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		assertEquals(TO_UNITY + "purchaseCancelled RESULT_USER_CANCELED\n", log("Unity"));
	}

	@Test
	public void restoredTransactionsAreRemembered() {
		StoreKitManager.GetInstance().onTransactionsRestored();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(StoreKitManager.KEY_TRANSACTIONS_RESTORED, false));
	}

	@Test
	public void stopUnregistersFromBilling() {
		StoreKitBinding.Stop();
		assertNull(StoreKitManager.GetInstance());
		log("Unity");
		// With no observer registered, the stub notifies nobody, so nothing reaches Unity.
		BillingController.checkBillingSupported(activity);
		assertEquals("", log("Unity"));
	}

	@Test
	public void testCallLogs() {
		// Fully qualified because the imported org.junit.Test annotation takes the simple name.
		com.drasalia.storekit.Test.GetInstance().testcall();
		assertTrue(log("UNITY").contains("Test call"));
	}
}
