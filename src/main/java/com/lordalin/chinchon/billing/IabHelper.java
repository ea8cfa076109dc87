package com.lordalin.chinchon.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.lordalin.chinchon.utils.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Google Play billing service (In-app Billing v3): checks that billing is supported, lists the items
 * the user owns, runs the purchase flow of an item and consumes purchases. Inventory, purchase and consume run off
 * the main thread; their listeners are called on the main thread, unless the helper was disposed of meanwhile.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;

	// The helper's own error codes
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final int API_VERSION = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	private Context mContext;
	private IInAppBillingService mService;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private volatile boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Activity pActivity) {
		mContext = pActivity.getApplicationContext();
	}

	public void enableDebugLogging(boolean pEnable) {
		mDebugLog = pEnable;
	}

	/** Reaches the billing service and checks that it serves In-app Billing v3 to this app. */
	public void startSetup(OnIabSetupFinishedListener pListener) {
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		IInAppBillingService service = InAppBillingService.bind();
		int response = service.isBillingSupported(API_VERSION, mContext.getPackageName());
		IabResult result;
		if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Error checking for billing v3 support: " + getResponseDesc(response));
		} else {
			mService = service;
			mSetupDone = true;
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		}
		logDebug(result.toString());
		if (pListener != null) {
			pListener.onIabSetupFinished(result);
		}
	}

	/** Lists the items the user owns; the listener gets a null inventory on failure. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener pListener) {
		checkSetupDone("queryInventory");
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				Inventory inventory = null;
				IabResult result;
				Bundle owned = service.getPurchases(API_VERSION, packageName);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response, "Error refreshing inventory (querying owned items): " + getResponseDesc(response));
				} else {
					try {
						inventory = new Inventory();
						ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						for (String data : dataList) {
							Purchase purchase = new Purchase(data);
							inventory.mPurchaseMap.put(purchase.getSku(), purchase);
						}
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
					} catch (JSONException e) {
						inventory = null;
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
					}
				}
				logDebug(result.toString());
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				post(new Runnable() {
					public void run() {
						pListener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/** Runs the purchase flow of the item; the listener gets the purchase when the user paid for it. */
	public void launchPurchaseFlow(Activity pActivity, final String pSku, int pRequestCode,
			final OnIabPurchaseFinishedListener pListener, final String pExtraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Launching buy flow for " + pSku + ", request code " + pRequestCode);
		final IInAppBillingService service = mService;
		final String packageName = pActivity.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				Purchase purchase = null;
				IabResult result;
				Bundle answer = service.buy(API_VERSION, packageName, pSku, pExtraData);
				int response = answer.getInt(RESPONSE_CODE);
				String data = answer.getString(RESPONSE_INAPP_PURCHASE_DATA);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response, "Unable to buy item: " + getResponseDesc(response));
				} else if (data == null) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData.");
				} else {
					try {
						purchase = new Purchase(data);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
				logDebug(result.toString());
				final IabResult finalResult = result;
				final Purchase finalPurchase = purchase;
				post(new Runnable() {
					public void run() {
						pListener.onIabPurchaseFinished(finalResult, finalPurchase);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase, so its item can be bought again. */
	public void consumeAsync(final Purchase pPurchase, final OnConsumeFinishedListener pListener) {
		checkSetupDone("consume");
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				if (pPurchase.mToken == null || pPurchase.mToken.equals("")) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + pPurchase.getSku());
				} else {
					int response = service.consumePurchase(API_VERSION, packageName, pPurchase.mToken);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Successful consume of sku " + pPurchase.getSku());
					} else {
						result = new IabResult(response, "Error consuming sku " + pPurchase.getSku() + ": " + getResponseDesc(response));
					}
				}
				logDebug(result.toString());
				if (pListener != null) {
					final IabResult finalResult = result;
					post(new Runnable() {
						public void run() {
							pListener.onConsumeFinished(pPurchase, finalResult);
						}
					});
				}
			}
		}).start();
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mService = null;
	}

	private void post(final Runnable pCall) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					pCall.run();
				}
			}
		});
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String pOperation) {
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + pOperation);
		}
	}

	private static String getResponseDesc(int pCode) {
		String[] desc = "OK/User Canceled/Unknown/Billing Unavailable/Item unavailable/Developer Error/Error/Item Already Owned/Item not owned".split("/");
		if (pCode >= 0 && pCode < desc.length) {
			return desc[pCode];
		}
		return "Unknown response: " + pCode;
	}

	private void logDebug(String pMessage) {
		if (mDebugLog) {
			LogUtil.d("IabHelper: " + pMessage);
		}
	}
}
