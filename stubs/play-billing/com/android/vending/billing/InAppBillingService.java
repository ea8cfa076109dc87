/*
 * Stand-in for the Google Play billing service (In-app Billing v3 of the Play Store app), which is not available
 * here: the binder an app gets when it binds the service's intent, reached only where a test binds it. It keeps the
 * items each app owns, by package name. Its user pays for nothing: the buy screen (PurchaseActivity) ends without
 * payment (RESULT_CANCELED, USER_CANCELED) and an owned item answers ITEM_ALREADY_OWNED. A purchase is recorded only
 * by a test's own call to recordPurchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final int API_VERSION = 3;

	private final Context mContext;

	/** package name -> (sku -> purchase data JSON) */
	private final Map<String, Map<String, String>> mOwned = new HashMap<String, Map<String, String>>();

	public InAppBillingService(Context context) {
		mContext = context;
	}

	/** Records that the user of this device paid for the item of the app. */
	public synchronized void recordPurchase(String packageName, String sku) {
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

	private Map<String, String> owned(String packageName) {
		Map<String, String> items = mOwned.get(packageName);
		if (items == null) {
			items = new LinkedHashMap<String, String>();
			mOwned.put(packageName, items);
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
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return isValid(apiVersion, packageName) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		if (!isValid(apiVersion, packageName)) {
			return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		Map<String, String> items = owned(packageName);
		Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(items.keySet()));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(items.values()));
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!isValid(apiVersion, packageName)) {
			return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		if (sku == null || sku.length() == 0) {
			return response(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
		}
		if (owned(packageName).containsKey(sku)) {
			return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		}
		Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
		Intent screen = new Intent(mContext, PurchaseActivity.class);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (!isValid(apiVersion, packageName)) {
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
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
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	/** The buy screen: its user leaves it without paying. */
	public static class PurchaseActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
			finish();
		}
	}
}
