/*
 * Parses one product listing from the service's JSON. Fields the JSON lacks become empty strings
 * through optString; only malformed JSON throws.
 */
package com.tormelia.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the billing service describes it in JSON.
 */
public class SkuDetails {
	/**
	 * Package-private so that queryInventory can key the inventory's map by it.
	 */
	final String _sku;
	private final String _title;
	private final String _price;
	private final String _description;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_sku = o.optString("productId");
		_title = o.optString("title");
		_price = o.optString("price");
		_description = o.optString("description");
	}

	public String getTitle() { return _title; }
	public String getPrice() { return _price; }
	public String getDescription() { return _description; }
}
