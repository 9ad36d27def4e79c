/*
 * Wraps the store's In-app Billing v3 service for in-app products. startSetup binds the service
 * and stores it in _service only when billing is supported, and the query, purchase and consume
 * calls all read that field, so setup must succeed before they are used. queryInventory blocks on
 * the calling thread, while consumeAsync works on a thread of its own and posts its answer to the
 * main looper. A purchase spans two calls: launchPurchaseFlow stores the request code and
 * listener, and handleActivityResult matches them and clears them. Purchase JSON becomes a
 * Purchase only after verify accepts its signature against the key given to the constructor.
 */
package com.tormelia.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's In-app Billing v3 service for in-app products. A purchase counts only when its
 * signature verifies against the public key the helper is given.
 */
public class IabHelper {
	/**
	 * Codes the service itself returns. The two negative ones are the helper's own, set for remote
	 * exceptions, missing result data, bad JSON and failed signature checks.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	/**
	 * Every call to the service passes this API version and the in-app item type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context _context;
	private final String _publicKey;
	/**
	 * Consume results are posted through this handler, so the listener runs on the main thread
	 * even though consumeAsync works elsewhere.
	 */
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private String _debugTag = "IabHelper";
	private boolean _debugLog = false;
	private ServiceConnection _connection;
	/**
	 * Set only when isBillingSupported answers OK, and cleared on disconnect or dispose. It is
	 * volatile because the consume thread and callers on other threads read it after the main
	 * thread writes it.
	 */
	private volatile IInAppBillingService _service;
	/**
	 * The request code and listener of the purchase flow under way. A later launchPurchaseFlow
	 * overwrites both, so an earlier flow's listener is no longer heard.
	 */
	private int _requestCode;
	private OnIabPurchaseFinishedListener _purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the binding is not tied to the lifetime of whatever
		// context was passed in.
		_context = context.getApplicationContext();
		_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		_debugLog = enable;
		_debugTag = tag;
	}

	/**
	 * Binds the store's billing service; the listener hears on the main thread whether in-app billing is
	 * there. A missing service is "billing unavailable".
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		_connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a null binder, which is then treated like a service
				// without billing.
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = service.isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				// The service is kept only on success, so getService keeps throwing after a failed
				// setup, even though the binding stays open until dispose.
				if (response == BILLING_RESPONSE_RESULT_OK) {
					_service = service;
				}
				// onServiceConnected runs on the main thread, so the listener hears the result
				// there.
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
			}

			public void onServiceDisconnected(ComponentName name) {
				// Later calls throw, or report billing unavailable, until the service connects
				// again.
				_service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the store's package makes it resolve to the store's own
		// billing service.
		intent.setPackage("com.android.vending");
		// When binding fails there is no connection to unbind, so the field is cleared and the
		// listener hears at once, on the calling thread.
		if (!_context.bindService(intent, _connection, Context.BIND_AUTO_CREATE)) {
			_connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Can run more than once, because the connection is unbound only while it is set. Clearing
		// the listener makes handleActivityResult turn away a late result.
		if (_connection != null) {
			_context.unbindService(_connection);
			_connection = null;
		}
		_service = null;
		_purchaseListener = null;
	}

	private IInAppBillingService getService() {
		// Reads the volatile field once, so the reference that was checked is the one returned
		// even if a disconnect clears the field meanwhile.
		IInAppBillingService service = _service;
		if (service == null) {
			throw new IllegalStateException("Billing service is not set up.");
		}
		return service;
	}

	/**
	 * Blocks on the service: the owned purchases whose signatures verify and, when asked, the listings of
	 * the given SKUs.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// Throws IllegalStateException, not IabException, when setup has not succeeded.
		IInAppBillingService service = getService();
		Inventory inventory = new Inventory();
		try {
			Bundle owned = service.getPurchases(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, null);
			// A bundle without RESPONSE_CODE reads as OK (see checkResponse).
			checkResponse(owned, "Error querying owned items.");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: signature i belongs to data i. A purchase whose
			// signature fails is logged and left out. When two purchases share a SKU, the later
			// one in the list replaces the earlier in the map.
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(data.get(i));
					inventory._purchases.put(purchase.getSku(), purchase);
				} else {
					Log.w(_debugTag, "Purchase signature verification failed: " + data.get(i));
				}
			}
			// Listings are fetched only when asked for and at least one SKU is given; a null or
			// empty list skips the second service call.
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = service.getSkuDetails(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, query);
				checkResponse(details, "Error querying product details.");
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					SkuDetails skuDetails = new SkuDetails(json);
					// Keyed by the productId in each listing, so Inventory.getSkuDetails looks up
					// by SKU.
					inventory._skuDetails.put(skuDetails._sku, skuDetails);
				}
			}
		} catch (RemoteException e) {
			// Either failure discards the inventory, including purchases already read, and
			// surfaces as IABHELPER_ERROR.
			throw new IabException(new IabResult(IABHELPER_ERROR, "Remote exception while querying inventory."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_ERROR, "Bad JSON in inventory: " + e.getMessage()));
		}
		return inventory;
	}

	/**
	 * Asks the service to buy sku. The listener hears of a refusal at once, and of the store's answer
	 * through handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Unlike the other calls, this one does not throw when setup has failed; the listener is
		// told billing is unavailable.
		IInAppBillingService service = _service;
		if (service == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable."), null);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, _context.getPackageName(), sku, ITEM_TYPE_INAPP,
					developerPayload);
			// Any code the store gives other than OK is passed straight into the result the
			// listener receives.
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored only once a buy intent exists, so a refused request leaves an earlier flow's
			// state as it was.
			_requestCode = requestCode;
			_purchaseListener = listener;
			// The store's screen answers through the activity's onActivityResult, which has to
			// pass the result to handleActivityResult for the listener to hear it.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Remote exception while buying."), null);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so that a later result with this request code is not taken for a flow that
			// never started. The RemoteException path stores nothing, because getBuyIntent throws
			// before the fields are set.
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Could not start the purchase."), null);
		}
	}

	/**
	 * Takes the store's answer to the purchase flow under way; returns false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		// A false return tells the caller the result belongs to someone else and should be handled
		// there.
		if (listener == null || requestCode != _requestCode) {
			return false;
		}
		// Cleared before any callback, so each flow's listener hears exactly one answer.
		_purchaseListener = null;
		// Missing data counts as an error, while a missing RESPONSE_CODE extra counts as OK. For
		// example, RESULT_OK with no data gives -1000 and goes to the failure branch.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// Cancellation is checked first, so a canceled screen is reported as code 1 whatever the
		// data says.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase purchase = null;
			try {
				// verify returns false on a null extra, and unparseable JSON leaves purchase null.
				// Both end as a verification failure rather than an exception.
				if (verify(purchaseData, signature)) {
					purchase = new Purchase(purchaseData);
				}
			} catch (JSONException e) {
				Log.w(_debugTag, "Bad purchase data: " + purchaseData);
			}
			if (purchase != null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
			} else {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed."), null);
			}
		}
		return true;
	}

	/**
	 * Consumes the purchase off the calling thread; the listener hears the result on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// getService runs on the calling thread, so an unset service throws here before any thread
		// starts.
		final IInAppBillingService service = getService();
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = service.consumePurchase(API_VERSION, _context.getPackageName(), purchase._token);
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				// The result is built on the worker thread, and only the callback is moved to the
				// main thread.
				final IabResult result = new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Consumed." : "Error consuming " + purchase.getSku() + ".");
				_mainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private static void checkResponse(Bundle bundle, String message) throws IabException {
		// Bundle.getInt returns 0 for a missing key, so a bundle without RESPONSE_CODE passes as
		// OK.
		int response = bundle.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(new IabResult(response, message));
		}
	}

	/** True only when signature is the key's SHA1withRSA signature of data. */
	private boolean verify(String data, String signature) {
		// A missing data string or signature counts as unverified without touching the key.
		if (data == null || signature == null) {
			return false;
		}
		try {
			// The Base64 key must decode to an X.509 public key. A malformed key throws into the
			// catch below, and then no purchase verifies.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(_publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string, so the data must
			// arrive as the service sent it.
			verifier.update(data.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (_debugLog) {
				Log.w(_debugTag, "Signature check failed: " + e);
			}
			return false;
		}
	}
}
