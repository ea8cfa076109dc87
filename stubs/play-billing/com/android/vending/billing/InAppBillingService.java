/*
 * Stand-in for the Google Play billing service (In-app Billing v3 of the Play Store app), which is not available
 * here. It keeps the items each app owns, by package name, for the life of the process. Its user pays for nothing:
 * a purchase flow ends without payment (USER_CANCELED) and an owned item answers ITEM_ALREADY_OWNED. A purchase is
 * recorded only by a test's own call to recordPurchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService implements IInAppBillingService {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final int API_VERSION = 3;

	private static final InAppBillingService sService = new InAppBillingService();

	/** package name -> (sku -> purchase data JSON) */
	private static final Map<String, Map<String, String>> sOwned = new HashMap<String, Map<String, String>>();

	private InAppBillingService() {
	}

	/** The service as an app reaches it once bound. */
	public static IInAppBillingService bind() {
		return sService;
	}

	/** Records that the user of this device paid for the item of the app. */
	public static synchronized void recordPurchase(String packageName, String sku) {
		JSONObject data = new JSONObject();
		try {
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseTime", System.currentTimeMillis());
			data.put("purchaseState", 0);
			data.put("purchaseToken", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		owned(packageName).put(sku, data.toString());
	}

	private static Map<String, String> owned(String packageName) {
		Map<String, String> items = sOwned.get(packageName);
		if (items == null) {
			items = new LinkedHashMap<String, String>();
			sOwned.put(packageName, items);
		}
		return items;
	}

	private static boolean isValid(int apiVersion, String packageName) {
		return apiVersion >= API_VERSION && packageName != null && packageName.length() > 0;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName) {
		return isValid(apiVersion, packageName) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName) {
		if (!isValid(apiVersion, packageName)) {
			return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		synchronized (InAppBillingService.class) {
			Map<String, String> items = owned(packageName);
			Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(items.keySet()));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(items.values()));
			return bundle;
		}
	}

	@Override
	public Bundle buy(int apiVersion, String packageName, String sku, String developerPayload) {
		if (!isValid(apiVersion, packageName)) {
			return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		if (sku == null || sku.length() == 0) {
			return response(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
		}
		synchronized (InAppBillingService.class) {
			if (owned(packageName).containsKey(sku)) {
				return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			}
		}
		return response(BILLING_RESPONSE_RESULT_USER_CANCELED);
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (!isValid(apiVersion, packageName)) {
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
		synchronized (InAppBillingService.class) {
			Iterator<String> data = owned(packageName).values().iterator();
			while (data.hasNext()) {
				try {
					if (new JSONObject(data.next()).getString("purchaseToken").equals(purchaseToken)) {
						data.remove();
						return BILLING_RESPONSE_RESULT_OK;
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
