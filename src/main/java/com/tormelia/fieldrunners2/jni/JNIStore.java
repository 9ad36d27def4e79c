/*
 * Connects the game's native code to a billing service for in-app purchases. initializeStore
 * disposes of any earlier service and worker, builds a new BillingService, keeps the product IDs
 * and registers a SetupListener. doPurchase answers with a TransactionState ordinal instead of
 * throwing, and it stays in a waiting or failure state until setupComplete and billingAvailable,
 * both false at start, are set. Purchase results come back through handlePurchaseResult, which
 * reports to native code through the static native callbacks.
 */
package com.tormelia.fieldrunners2.jni;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.tormelia.fieldrunners2.Fieldrunners2Activity;
import com.tormelia.fieldrunners2.config.Keys;
import com.tormelia.fieldrunners2.billing.BillingService;
import com.tormelia.fieldrunners2.billing.Purchase;
import com.tormelia.fieldrunners2.billing.PurchaseObserver;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class JNIStore {
	private Fieldrunners2Activity activity;
	private String publicKey;
	private IabWorker iabWorker;
	 BillingService billingService;
	 
	 boolean setupComplete = false; 
	 boolean billingAvailable = false;
	 List skus;

	public JNIStore(Fieldrunners2Activity activity){
		this.activity = activity;
	    // The Base64 text of the activity's key is sent as the developer payload in
	    // requestPurchase, and handlePurchaseResult compares it as an exact string, so both sides
	    // must use this same encoding.
	    publicKey = Base64.encodeToString(activity.getPublicKey(), Base64.DEFAULT);
	}
	
	public void initializeStore (String[] productsToPurchase){
		Log.i("Fieldrunners2", "Initializing store.");
		// Disposing first means a second initializeStore call does not leave the old service or
		// worker running.
		cleanup();
		
		billingService = new BillingService(activity, Keys.getBase64PublicKey());
		billingService.setDebug(true, "Fieldrunners2");
		// Arrays.asList returns a fixed-size view of the array, so the list cannot grow or shrink.
		skus = Arrays.asList(productsToPurchase);
		billingService.setSetupListener(new SetupListener(this));	
	}
	
	public void startIabThread()
	{
		iabWorker = new IabWorker(this);
		new Thread(iabWorker).start();
	}
	
	/**
	 * The checks run in order, so a store whose setup has not finished reports
	 * ConnectionAttempting even if billing would later prove unavailable; the returned int is the
	 * enum ordinal, so reordering TransactionState changes these values.
	 */
	public int doPurchase (String productID){
		TransactionState transactionState;
		if (!setupComplete){
			transactionState = TransactionState.kTransactionState_ConnectionAttempting;
		}
		else if (!billingAvailable)
		{
			transactionState = TransactionState.kTransactionState_CannotConnectMarket;
		}
		else
		{
			PurchaseListener listener = new PurchaseListener(this, productID);
			// The result for this request code arrives through handleActivityResult, and the
			// payload passed here is checked again in handlePurchaseResult.
			billingService.requestPurchase(Fieldrunners2Activity.getInstance(), productID, 782049854, listener, publicKey);
			transactionState = TransactionState.kTransactionState_PurchaseBegin;
		}
		return transactionState.ordinal();
	}
	/**
	 * Setting both fields to null makes a repeated call do nothing.
	 */
	public void cleanup()
	{
		if (iabWorker != null){
			iabWorker.stop();
			iabWorker = null;
		}
		if (billingService != null){
			billingService.dispose();
			billingService = null;
		}
	}
	
	/**
	 * Needs initializeStore to have run, because billingService is null before it and after
	 * cleanup.
	 */
	public boolean handleActivityResult (int requestCode, int resultCode, Intent intentData){
		return (billingService.handleActivityResult(requestCode, resultCode, intentData));
	}
	
    /**
     * A purchased item is always consumed, restored or not, while cancels, refunds and payload
     * mismatches reach native code only for new purchases; a mismatched payload is reported as
     * cancelled.
     */
    final void handlePurchaseResult(Purchase purchase, boolean restored) {
        String productId = purchase.getProductId();
        String developerPayload = purchase.getDeveloperPayload();
        if (publicKey.equals(developerPayload)) {
            // purchase states: 0 = purchased, 1 = cancelled, 2 = refunded
            switch (purchase.getPurchaseState()) {
            case 0:
            	Log.i("Fieldrunners2", "Consuming purchase: " + purchase);
                billingService.consume(purchase, purchaseObserver);
                break;
            case 1:
            	Log.i("Fieldrunners2", "Purchase cancelled: " + purchase);
                if (!restored) {
                	onPurchaseStateChanged(productId, TransactionState.kTransactionState_Cancelled.ordinal());
                }
                break;
            case 2:
            	Log.i("Fieldrunners2", "Purchase refunded: " + purchase);
                if (!restored) {
                	onPurchaseStateChanged(productId, TransactionState.kTransactionState_Refunded.ordinal());
                }
                break;
            default:
                break;
            }
        } else {
            if (!restored) {
            	onPurchaseStateChanged(productId, TransactionState.kTransactionState_Cancelled.ordinal());
            }
        }
    }
	
    /**
     * Built when the store is constructed, so consume always has an observer to call.
     */
    PurchaseObserver purchaseObserver = new PurchaseObserverImpl(this);
	
   public static native void onPurchaseStateChanged (String productID, int transactionState);
   public static native void onBillingItemsUpdated (String[] prices);
   public static native void onPurchaseFailed (String productID, String errorString);

	/**
	 * Matches digits, an optional dot and more digits, so find() on "$4.99" yields "4.99" and on
	 * "3" yields "3".
	 */
	static final Pattern numberPattern = Pattern.compile("\\d+\\.?\\d*");
}
