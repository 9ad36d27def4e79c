/*
 * In-app billing store built on IabHelper. initializeStore disposes any earlier helper and starts
 * setup; on success it starts a background Worker that polls inventory, reports item listings
 * through onBillingItemsUpdated, and posts owned purchases to its handler for _processPurchase.
 * Purchase-flow results arrive through OnPurchaseFinishedListener. Completed purchases are
 * consumed and reported successful when consumption finishes, while cancelled, refunded or
 * payload-mismatched ones are reported unless found during a quiet inventory pass.
 */
package com.tormelia.jni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.tormelia.game.GameActivity;
import com.tormelia.iab.IabException;
import com.tormelia.iab.IabHelper;
import com.tormelia.iab.IabResult;
import com.tormelia.iab.Inventory;
import com.tormelia.iab.Purchase;
import com.tormelia.iab.SkuDetails;
import com.tormelia.util.FakeRock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JNIGoogleStore extends JNIStore {
	private IabHelper _helper;
	private Worker _iabWorker;
	/**
	 * Takes the first run of digits, with an optional decimal part, from the price string. For
	 * example "$1.99" gives 1.99, and a price with no digits leaves 0.
	 */
	private static final Pattern PRICE_PATTERN = Pattern.compile("\\d+\\.?\\d*");
	/**
	 * Poll delay in milliseconds until the first inventory succeeds (3 s), then
	 * SUBSEQUENT_RETRY_RATE (2 min) afterwards.
	 */
	private static final int INITIAL_RETRY_RATE = 3000;
	private static final int SUBSEQUENT_RETRY_RATE = 120000;
	
	private List<String> _allSkus;
	
	/**
	 * Runs after consumeAsync finishes; only then is a purchase reported successful to the game.
	 */
	IabHelper.OnConsumeFinishedListener _consumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					String sku = purchase.getSku();
					Log.i(GameActivity.LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

					if (result.isSuccess()) {
						onPurchaseStateChanged(sku, eTransactionState.kTransactionState_Successful.ordinal());
					} else {
						Log.w(GameActivity.LOG_TAG, "Error while consuming: " + result);
						onPurchaseFailed(sku, result.getMessage());
					}
				}
			};
			
	/**
	 * The Handler binds to the thread that constructs the Worker, so posted purchase processing
	 * runs there rather than on the polling thread.
	 */
	private class Worker implements Runnable {
		private boolean _running = true;
		private final Handler _handler = new Handler();
		
		public Worker() {
			_running = true;
		}
		
		public void stop() {
			_running = false;
		}
		
		public void run() {
			while (_running) {
				Inventory inventory = null;
				try {
					// Failures only log and leave inventory null, so the loop falls through to the
					// sleep and retries.
					inventory = _helper.queryInventory(true, _allSkus);
				} catch (IabException iabex) {
					Log.w(GameActivity.LOG_TAG, "Error querying store inventory: " + iabex.getMessage());
				} catch (IllegalStateException ise) {
					Log.w(GameActivity.LOG_TAG, "Error querying store inventory: " + ise.getMessage());
				}
				// Checked after the blocking query so that a stop() made during the query skips
				// reporting.
				if (!_running) {
					break;
				}
				
				if (inventory != null) {
					List<String> storeItems = new ArrayList<String>();
					
					for (String sku : _allSkus) {
						SkuDetails details = inventory.getSkuDetails(sku);
						if (details != null) {
							float fprice = 0;
							Matcher matcher = PRICE_PATTERN.matcher(details.getPrice());
							if (matcher.find()) {
							    fprice = Float.valueOf(matcher.group());
							}
							// Encodes each item as sku|title|price|numeric price|description; a
							// "$1.99" price yields "$1.99|1.990000" in the middle fields because
							// %f prints six decimals.
							storeItems.add(String.format("%s|%s|%s|%f|%s"
									, sku
									, details.getTitle()
									, details.getPrice()
									, fprice
									, details.getDescription()));
						} else {
							Log.w(GameActivity.LOG_TAG, "SKU not found: " + sku);
						}
					}
					// Set even when no SKU matched, which switches polling to the slower rate.
					_storeInitialized = true;
					String[] storeItemsArray = storeItems.toArray(new String[0]);
					onBillingItemsUpdated(storeItemsArray);
					
					// Check for any unprocessed purchases
					for (String sku : _allSkus) {
						if (inventory.hasPurchase(sku)) {
							final Purchase f_purchase = inventory.getPurchase(sku);
							// Posted with quiet set, so cancelled or refunded states found by
							// polling are not reported again.
							_handler.post(new Runnable() {
								public void run() {
									_processPurchase(f_purchase, true);
								}
							});
						}
					}
				}
				
				try {
					// Retry frequently until we get initialized, then just refresh state
					if (_storeInitialized) {
						Thread.sleep(SUBSEQUENT_RETRY_RATE);
					} else {
						Thread.sleep(INITIAL_RETRY_RATE);
					}
				} catch (InterruptedException e) { }
			}
		}
	};
	
	private class OnPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private String _itemID;
		public OnPurchaseFinishedListener(String inItemID) {
			 _itemID = inItemID;
		}
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isSuccess()) {
				if (getDebugMode()) {
					info.debugSetSku(_itemID);
				}
				_processPurchase(info, false);
			} else {
				onPurchaseFailed(_itemID, result.getMessage());
			}
		}
	};
	
	private String _payload = "";
	
	public JNIGoogleStore(GameActivity activity) {
		super(activity);
	}

	@Override
	public void initializeStore(String[] skus) {
		Log.i(GameActivity.LOG_TAG, "Initializing store."); 
		cleanup();
		_helper = new IabHelper(_activity, FakeRock.getB64Key());
		_helper.enableDebugLogging(true, GameActivity.LOG_TAG);
		_allSkus = Arrays.asList(skus);

		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Marked available even when setup fails, but the worker starts only on success,
				// so no items are listed in that case.
				_storeAvailable = true;				
				if (result.isSuccess()) {
					startIabThread();
				} else {
					Log.w(GameActivity.LOG_TAG, "Error starting up store: " + result.getMessage());
				}
			}
		});
	}

	/**
	 * Clears the worker flag and disposes the helper. A query already in progress still runs until
	 * the thread next checks the flag.
	 */
	@Override
	public void cleanup() {
		if (_iabWorker != null) {
			_iabWorker.stop();
			_iabWorker = null;
		}
		if (_helper != null) {
			_helper.dispose();
			_helper = null;
		}
	}
	
    @Override
    public void performNormalPurchase(final String inItemID) {
    	// Relies on initializeStore having created _helper. The listener keeps inItemID so
    	// failures are reported under the game's item id.
    	OnPurchaseFinishedListener listener = new OnPurchaseFinishedListener(inItemID);
    	_helper.launchPurchaseFlow(GameActivity.getInstance(), inItemID, GameActivity.REQUEST_PURCHASE, listener, _payload);
    }

	@Override
    public void performDebugPurchase(final String inItemID) {
		Activity activity = GameActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final String[] items = new String[]{"Success", "Canceled", "Refunded", "Unavailable"};

				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.getInstance());
				builder.setTitle("Select Debug Store Response");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	String result = "";
				    	// Maps the chosen row to a test product id. The listener still carries
				    	// inItemID, and in debug mode the returned SKU is replaced with it.
				    	switch (which) {
				    	case 0:
				    		result = "android.test.purchased";
				    		break;
				    	case 1:
					    	result = "android.test.canceled";
				    		break;
				    	case 2:
					    	result = "android.test.refunded";
				    		break;
				    	case 3:
					    	result = "android.test.item_unavailable";
				    		break;
				    	}
				    	OnPurchaseFinishedListener listener = new OnPurchaseFinishedListener(inItemID);
				    	_helper.launchPurchaseFlow(GameActivity.getInstance(), result, GameActivity.REQUEST_PURCHASE, listener, _payload);
				    }
				});
				builder.show();
			}
		});    	
    }

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return _helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	private void startIabThread() {
		_iabWorker = new Worker();	
		new Thread(_iabWorker).start();
	}
	
	private void _processPurchase(Purchase purchase, boolean quiet) {
		String sku = purchase.getSku();
		String extraData = purchase.getDeveloperPayload();
		// Purchases whose developer payload differs from _payload are treated as cancelled. Only
		// states 0, 1 and 2 are handled; any other state does nothing.
		if (_payload.equals(extraData)) {
			switch (purchase.getPurchaseState()) {
			case 0: // purchased
				Log.i(GameActivity.LOG_TAG, "Consuming purchase: " + purchase);
				_helper.consumeAsync(purchase, _consumeFinishedListener);
				break;
			case 1: // cancelled
				Log.i(GameActivity.LOG_TAG, "Purchase cancelled: " + purchase);
				if (!quiet) {
					onPurchaseStateChanged(sku, eTransactionState.kTransactionState_Cancelled.ordinal());
				}
				break;
			case 2: // refunded
				Log.i(GameActivity.LOG_TAG, "Purchase refunded: " + purchase);
				if (!quiet) {
					onPurchaseStateChanged(sku, eTransactionState.kTransactionState_Refunded.ordinal());
				}
				break;
			}
		} else {
			if (!quiet) {
				onPurchaseStateChanged(sku, eTransactionState.kTransactionState_Cancelled.ordinal());
			}
		}
	}
}
