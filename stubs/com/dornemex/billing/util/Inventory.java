/*
 * STAND-IN for in-app billing (not the real billing library): the bought items not yet consumed.
 * The stand-in's store keeps none, so a query always gives an empty inventory.
 */
package com.dornemex.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
