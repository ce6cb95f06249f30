/*
 * STAND-IN for in-app billing (not the real billing library). No store is reached: setup and
 * queries succeed at once, the inventory holds no purchase, consuming succeeds, and a purchase
 * flow answers unpaid (a failure, as if the user cancelled). Only a test's own call to
 * payNextPurchaseFlow() makes the next flow answer paid.
 */
package com.dornemex.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static boolean sPayNextFlow = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the next purchase flow answers paid, once. */
	public static void payNextPurchaseFlow() {
		sPayNextFlow = true;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku "
				+ purchase.getSku()));
	}

	/**
	 * Answers before returning, starts no activity and never uses requestCode. The helper this
	 * imitates opens the store's purchase screen and answers later through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		if (!sPayNextFlow) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED, "User canceled."), null);
			return;
		}
		sPayNextFlow = false;
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
	}

	/** No flow goes through an activity result here, so none is handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
