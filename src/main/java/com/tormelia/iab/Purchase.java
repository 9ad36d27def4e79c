package com.tormelia.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it in JSON.
 */
public class Purchase {
	private String _sku;
	private final int _purchaseState;
	private final String _developerPayload;
	final String _token;
	private final String _json;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_json = json;
		_sku = o.optString("productId");
		_purchaseState = o.optInt("purchaseState");
		_developerPayload = o.optString("developerPayload");
		_token = o.optString("purchaseToken");
	}

	public String getSku() { return _sku; }
	/** Credits the purchase to another SKU, as the debug store does for its test SKUs. */
	public void debugSetSku(String sku) { _sku = sku; }
	/** 0 purchased, 1 cancelled, 2 refunded. */
	public int getPurchaseState() { return _purchaseState; }
	public String getDeveloperPayload() { return _developerPayload; }

	@Override
	public String toString() { return "Purchase: " + _json; }
}
