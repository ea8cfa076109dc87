/*
 * Stand-in for the Google Play billing service (In-app Billing v3, IInAppBillingService of the Play Store app),
 * which is not available here: the calls an app makes to it once bound. Results are the service's response codes,
 * or Bundles holding RESPONSE_CODE and the service's keys.
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {

	/** 0 (OK) when the In-app Billing API of that version serves the app, else 3 (BILLING_UNAVAILABLE). */
	int isBillingSupported(int apiVersion, String packageName);

	/** The app's owned items: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST (SKUs) and INAPP_PURCHASE_DATA_LIST (JSON). */
	Bundle getPurchases(int apiVersion, String packageName);

	/**
	 * The purchase flow of an item, from the Play purchase screen to its answer: RESPONSE_CODE and, for a paid
	 * purchase, INAPP_PURCHASE_DATA (JSON).
	 */
	Bundle buy(int apiVersion, String packageName, String sku, String developerPayload);

	/** Consumes the owned item of the purchase token, so it can be bought again: 0 (OK) or 8 (ITEM_NOT_OWNED). */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
