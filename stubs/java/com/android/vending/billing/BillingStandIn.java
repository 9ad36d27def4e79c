// Stand-in for Google Play's billing service behind IInAppBillingService: no store is reached, and it
// answers unpaid. It owns no products or purchases until a test's own call adds them, and every buy
// request comes back cancelled by the user.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Map<String, String> _products = new LinkedHashMap<String, String>();
	/** Purchase data by purchase token, with the signature that came with it. */
	private final Map<String, String[]> _purchases = new LinkedHashMap<String, String[]>();

	/** For tests only: offers a product. */
	public synchronized void addProduct(String sku, String title, String price, String description)
			throws JSONException {
		_products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("price", price).put("description", description).toString());
	}

	/** For tests only: records an owned purchase of sku, signed with the given signature. */
	public synchronized void addPurchase(String sku, String developerPayload, String signature)
			throws JSONException {
		String token = "token." + sku + "." + _purchases.size();
		String data = new JSONObject().put("orderId", "order." + _purchases.size()).put("productId", sku)
				.put("purchaseState", 0).put("developerPayload", developerPayload)
				.put("purchaseToken", token).toString();
		_purchases.put(token, new String[] { data, signature });
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (_products.containsKey(sku)) {
				details.add(_products.get(sku));
			}
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return response(RESULT_USER_CANCELED);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : _purchases.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return _purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
