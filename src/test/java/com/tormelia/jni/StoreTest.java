/*
 * Tests the store that the game activity's factory creates, against a BillingStandIn that
 * Robolectric hands out for the billing bind intent. Each test binds the billing service first
 * where it needs one, then starts the store with the SKUs "gold" and "unknown". It then runs the
 * main looper through Host.idle and gathers engine callback lines until the expected line appears.
 * Every test ends with store.cleanup().
 */
package com.tormelia.jni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStandIn;
import com.tormelia.fieldrunners2.Host;
import com.tormelia.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The store that JNIGoogleFactory creates, against the billing stand-in bound as the host would. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with no products or
	 * purchases. Tests add them before startStore so the first queries see them.
	 */
	private final BillingStandIn billing = new BillingStandIn();

	private void bindBilling() {
		// The action and package must match the store's bind request; otherwise no service is
		// found, as in the last test.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), billing);
	}

	/** Lets the main looper run until the engine has heard the line, or 5 s; returns the lines heard. */
	private static List<String> waitForEngine(String expected) throws InterruptedException {
		List<String> lines = new ArrayList<String>();
		// 500 rounds of 10 ms give the 5 s bound, and the loop ends early once the expected line
		// has been gathered. On timeout the caller's assertTrue fails.
		for (int i = 0; i < 500 && !lines.contains(expected); i++) {
			Host.idle();
			lines.addAll(Host.engineLines());
			Thread.sleep(10);
		}
		return lines;
	}

	private static JNIStore startStore(Host host) throws InterruptedException {
		JNIStore store = host.activity.getFactory().getStore();
		// getSkuDetails skips SKUs it has no product for, so "unknown" never appears in the items
		// line.
		store.initializeStore(new String[] { "gold", "unknown" });
		Host.idle();
		return store;
	}

	@Test
	public void theItemListReachesTheEngineAndCleanupStopsTheWorker() throws Exception {
		billing.addProduct("gold", "Gold", "$1.99", "A bag of gold");
		bindBilling();
		JNIStore store = startStore(new Host());
		// The fourth field is the price again, written as a number with six decimals.
		String items = "onBillingItemsUpdated [gold|Gold|$1.99|1.990000|A bag of gold]";
		assertTrue(waitForEngine(items).contains(items));

		store.cleanup();
		// The store's one billing connection is unbound by cleanup.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void aNormalPurchaseComesBackCancelledAndFails() throws Exception {
		billing.addProduct("gold", "Gold", "$1.99", "A bag of gold");
		bindBilling();
		JNIStore store = startStore(new Host());
		store.performNormalPurchase("gold");
		// BillingStandIn.getBuyIntent always answers 1 (user cancelled), so the purchase fails
		// with that code.
		String failed = "onPurchaseFailed gold Unable to buy gold. (response: 1)";
		assertTrue(waitForEngine(failed).contains(failed));
		store.cleanup();
	}

	@Test
	public void theDebugPurchaseOffersFourResponses() throws Exception {
		bindBilling();
		Host host = new Host();
		JNIStore store = startStore(host);
		assertTrue(store.getDebugMode());
		store.performDebugPurchase("gold");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(asList("Success", "Canceled", "Refunded", "Unavailable"), asList(shadowOf(dialog).getItems()));
		// Item 0 is "Success", yet the buy still answers 1 because getBuyIntent never answers
		// anything else.
		shadowOf(dialog).clickOnItem(0);
		// The test SKU's answer is credited to the item asked for.
		String failed = "onPurchaseFailed gold Unable to buy android.test.purchased. (response: 1)";
		assertTrue(waitForEngine(failed).contains(failed));
		store.cleanup();
	}

	@Test
	public void aPurchaseWhoseSignatureDoesNotVerifyIsNotCredited() throws Exception {
		billing.addProduct("gold", "Gold", "$1.99", "A bag of gold");
		// The purchase carries an empty developer payload and a signature that does not verify.
		billing.addPurchase("gold", "", "bm90IGEgc2lnbmF0dXJl");
		bindBilling();
		Host host = new Host();
		JNIStore store = startStore(host);
		String items = "onBillingItemsUpdated [gold|Gold|$1.99|1.990000|A bag of gold]";
		List<String> lines = waitForEngine(items);
		assertTrue(lines.contains(items));
		// The extra wait and idle give a late purchase-state callback time to arrive before its
		// absence is asserted.
		Thread.sleep(200);
		Host.idle();
		lines.addAll(Host.engineLines());
		for (String line : lines) {
			assertFalse(line, line.startsWith("onPurchaseStateChanged"));
		}
		// The purchase is still owned, since consumePurchase would have removed it.
		assertEquals(1, billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

		// A purchase result that no purchase under way asked for is not taken either.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold\",\"purchaseState\":0}")
				.putExtra("INAPP_DATA_SIGNATURE", "bm90IGEgc2lnbmF0dXJl");
		assertFalse(store.handleActivityResult(GameActivity.REQUEST_PURCHASE, Activity.RESULT_OK, result));
		assertFalse(store.handleActivityResult(GameActivity.REQUEST_PURCHASE + 1, Activity.RESULT_OK, result));
		store.cleanup();
	}

	@Test
	public void withoutTheBillingServiceBillingIsUnavailable() throws Exception {
		// Without bindBilling no service answers, and 3 is the billing-unavailable code.
		JNIStore store = startStore(new Host());
		store.performNormalPurchase("gold");
		String failed = "onPurchaseFailed gold Billing unavailable. (response: 3)";
		assertTrue(waitForEngine(failed).contains(failed));
		store.cleanup();
	}
}
