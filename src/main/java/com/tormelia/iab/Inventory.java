package com.tormelia.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' listings and the verified purchases that one inventory query found.
 */
public class Inventory {
	final Map<String, SkuDetails> _skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return _skuDetails.get(sku); }
	public boolean hasPurchase(String sku) { return _purchases.containsKey(sku); }
	public Purchase getPurchase(String sku) { return _purchases.get(sku); }
}
