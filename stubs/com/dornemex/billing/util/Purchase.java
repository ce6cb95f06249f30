/*
 * STAND-IN for in-app billing (not the real billing library): one bought item.
 */
package com.dornemex.billing.util;

public class Purchase {
	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
