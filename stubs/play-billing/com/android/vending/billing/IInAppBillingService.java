/*
 * Stand-in for the Google Play billing service's interface (In-app Billing v3, the AIDL IInAppBillingService of the
 * Play Store app), which is not available here: the calls an app makes to it once bound, and Stub.asInterface, which
 * gives them from the bound binder. Results are the service's response codes, or Bundles holding RESPONSE_CODE and
 * the service's keys.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** 0 (OK) when the In-app Billing API of that version serves the app, else 3 (BILLING_UNAVAILABLE). */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * The Play buy screen of an item: RESPONSE_CODE and, when 0 (OK), BUY_INTENT, a PendingIntent whose result carries
	 * RESPONSE_CODE and, for a paid purchase, INAPP_PURCHASE_DATA (JSON) and INAPP_DATA_SIGNATURE.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** The app's owned items: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST (SKUs) and INAPP_PURCHASE_DATA_LIST (JSON). */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	/** Consumes the owned item of the purchase token, so it can be bought again: 0 (OK) or 8 (ITEM_NOT_OWNED). */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** The service's binder. */
	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind the binder, null for none. */
		public static IInAppBillingService asInterface(IBinder obj) {
			return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
