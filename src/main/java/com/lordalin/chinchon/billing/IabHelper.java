/*
 * Setup binds the Play Store service and then checks v3 support, and only a positive answer sets
 * mService and mSetupDone, which the inventory and consume calls both require. Background tasks
 * copy mService and the package name before their threads start, and results come back through
 * post, which drops them once mDisposed is set. A purchase keeps its request code and listener
 * only after the buy screen has started, and handleActivityResult clears the listener when it
 * delivers the result. After dispose, startSetup, queryInventoryAsync, launchPurchaseFlow and
 * consumeAsync throw IllegalStateException.
 */
package com.lordalin.chinchon.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.lordalin.chinchon.utils.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Google Play billing service (In-app Billing v3), bound by its intent: checks that billing is supported,
 * lists the items the user owns, runs the purchase flow of an item and consumes purchases. Inventory and consume run
 * off the main thread; the purchase starts Play's buy screen for the caller's request code, and its result comes
 * back through handleActivityResult. Listeners are called on the main thread, unless the helper was disposed of
 * meanwhile.
 */
public class IabHelper {
	/**
	 * The service's success code; IabResult.isSuccess compares against it, and a missing service
	 * or buy intent is reported as code 3.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own error codes
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Passed to isBillingSupported, getPurchases, getBuyIntent and consumePurchase, so every
	 * service call asks for version 3.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Every support check, query and buy intent uses this type, so subscriptions are never queried
	 * or bought.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Keys of the Bundles and Intent extras that the v3 service returns.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

	/**
	 * Only the application context is kept, so the Activity passed to the constructor is not
	 * retained; bindService and unbindService both go through it.
	 */
	private Context mContext;
	/**
	 * Null until setup succeeds, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so post delivers listener calls on the UI thread whichever thread
	 * posts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set only by a successful checkBillingSupported and cleared by dispose; it gates query,
	 * consume and the buy intent request.
	 */
	private boolean mSetupDone = false;
	/**
	 * Read inside posted Runnables and the connection callback; once true, those drop their work.
	 */
	private volatile boolean mDisposed = false;

	// The purchase waiting for the buy screen's result
	private int mRequestCode;
	/**
	 * Non-null only between a started buy screen and its result; handleActivityResult takes it and
	 * nulls it.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * inv is null whenever result is a failure.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * info is non-null only when result is a success.
	 */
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

	/**
	 * Binds the billing service of the Play Store and checks that it serves In-app Billing v3 to this app. Without
	 * the service, setup fails.
	 */
	public void startSetup(final OnIabSetupFinishedListener pListener) {
		// A failed setup leaves mSetupDone false, so only a successful one makes later calls throw
		// here.
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName pName) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			public void onServiceConnected(ComponentName pName, IBinder pService) {
				// A connection arriving after dispose is ignored, and the setup listener is then
				// never called.
				if (!mDisposed) {
					checkBillingSupported(IInAppBillingService.Stub.asInterface(pService), pListener);
				}
			}
		};
		// The explicit package pins the bind to the Play Store; Android 5.0 and later refuse
		// bindService with an implicit service intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// false means the service could not be bound; the null service then reports billing
		// unavailable, synchronously inside startSetup.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			checkBillingSupported(null, pListener);
		}
	}

	/** Finishes the setup with the bound service, none when it could not be bound. */
	private void checkBillingSupported(IInAppBillingService pService, OnIabSetupFinishedListener pListener) {
		IabResult result;
		try {
			// A null service maps to code 3, so an unbound service and a non-supporting one take
			// the same failure path; code 3 gives the message ending in "Billing Unavailable".
			int response = pService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
					: pService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Error checking for billing v3 support: " + getResponseDesc(response));
			} else {
				// Stored only on success, so mService is non-null at the moment mSetupDone becomes
				// true.
				mService = pService;
				mSetupDone = true;
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
		logDebug(result.toString());
		if (pListener != null) {
			pListener.onIabSetupFinished(result);
		}
	}

	/** Lists the items the user owns; the listener gets a null inventory on failure. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener pListener) {
		checkSetupDone("queryInventory");
		// Copied before the thread starts, so the worker keeps this service even if dispose or a
		// disconnect nulls the field meanwhile.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				Inventory inventory = null;
				IabResult result;
				try {
					// The last argument is the continuation token; null asks for the list from its
					// start.
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					// Bundle.getInt returns 0 for a missing key, which reads as success.
					int response = owned.getInt(RESPONSE_CODE);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items): " + getResponseDesc(response));
					} else {
						inventory = new Inventory();
						ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						// A SKU seen twice keeps the later purchase, since put replaces the entry.
						for (String data : dataList) {
							Purchase purchase = new Purchase(data);
							inventory.mPurchaseMap.put(purchase.getSku(), purchase);
						}
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
					}
				} catch (RemoteException e) {
					// Reset so that an inventory partly filled before a parse error is never
					// handed over with the failure.
					inventory = null;
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					inventory = null;
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				logDebug(result.toString());
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				// Runs on the main thread, or not at all if dispose ran meanwhile.
				post(new Runnable() {
					public void run() {
						pListener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the purchase flow of the item: Play's buy screen, for the request code. The listener gets the purchase
	 * when the user paid for it, else the failure; without setup it fails at once.
	 */
	public void launchPurchaseFlow(final Activity pActivity, final String pSku, final int pRequestCode,
			final OnIabPurchaseFinishedListener pListener, final String pExtraData) {
		// Only disposal throws here; missing setup reaches the listener as code 3.
		checkNotDisposed();
		logDebug("Launching buy flow for " + pSku + ", request code " + pRequestCode);
		// The request runs later on the main thread, so even an immediate failure reaches the
		// listener after launchPurchaseFlow returns, and not at all after dispose.
		post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// mSetupDone and mService are read when the Runnable runs, not when the flow
					// was launched.
					Bundle buyIntentBundle = mSetupDone ? mService.getBuyIntent(API_VERSION, pActivity.getPackageName(),
							pSku, ITEM_TYPE_INAPP, pExtraData) : null;
					int response = buyIntentBundle == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: buyIntentBundle.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
						// The zeros are the flagsMask, flagsValues and extraFlags of
						// startIntentSenderForResult; the empty Intent adds no fill-in data.
						pActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), pRequestCode, new Intent(), 0, 0, 0);
						// Saved only after the buy screen started, so a SendIntentException leaves
						// no pending listener.
						mRequestCode = pRequestCode;
						mPurchaseListener = pListener;
						// Success waits for handleActivityResult; the listener is not called here.
						return;
					}
					result = new IabResult(response, "Unable to buy item: " + getResponseDesc(response));
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
				} catch (IntentSender.SendIntentException e) {
					result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
				}
				logDebug(result.toString());
				pListener.onIabPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * Hands the result of the buy screen to the purchase's listener. Returns false for the results of other requests.
	 */
	public boolean handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// mRequestCode keeps its value after a result, so the null listener check is what turns
		// away repeated results for the same code.
		if (pRequestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Taken and cleared before the call, so a second result for this request returns false.
		mPurchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		// A missing RESPONSE_CODE extra reads as 0 (success); only a null Intent gives -1002.
		int response = pData == null ? IABHELPER_BAD_RESPONSE : pData.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String data = pData == null ? null : pData.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		// Checked first: a result code other than RESULT_OK gives -1005 even when the Intent
		// carries a service code such as 7.
		if (pResultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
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
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase, so its item can be bought again. */
	public void consumeAsync(final Purchase pPurchase, final OnConsumeFinishedListener pListener) {
		// Throws at once when disposed or not set up; every other failure, a missing token
		// included, comes back through the listener.
		checkSetupDone("consume");
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				// Purchase falls back to the optString default when the JSON has no purchaseToken;
				// that case and null skip the service call.
				if (pPurchase.mToken == null || pPurchase.mToken.equals("")) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + pPurchase.getSku());
				} else {
					try {
						int response = service.consumePurchase(API_VERSION, packageName, pPurchase.mToken);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Successful consume of sku " + pPurchase.getSku());
						} else {
							result = new IabResult(response, "Error consuming sku " + pPurchase.getSku() + ": " + getResponseDesc(response));
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + pPurchase.getSku());
					}
				}
				logDebug(result.toString());
				// A null listener is allowed here: the consume still runs and only the report is
				// skipped.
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
		// Set before unbinding, so Runnables already queued on the main thread see it and do
		// nothing.
		mDisposed = true;
		// Null when startSetup was never called, so there is nothing to unbind.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mService = null;
	}

	/**
	 * The mDisposed check runs when the Runnable executes on the main thread, not when it is
	 * posted.
	 */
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

	/**
	 * Indexes the names of the service codes 0 to 8: 3 gives "Billing Unavailable", while 9 or a
	 * helper code such as -1001 gives "Unknown response: -1001".
	 */
	private static String getResponseDesc(int pCode) {
		String[] desc = "OK/User Canceled/Unknown/Billing Unavailable/Item unavailable/Developer Error/Error/Item Already Owned/Item not owned".split("/");
		if (pCode >= 0 && pCode < desc.length) {
			return desc[pCode];
		}
		return "Unknown response: " + pCode;
	}

	/**
	 * Callers build the message even when logging is off; only the LogUtil call is skipped.
	 */
	private void logDebug(String pMessage) {
		if (mDebugLog) {
			LogUtil.d("IabHelper: " + pMessage);
		}
	}
}
