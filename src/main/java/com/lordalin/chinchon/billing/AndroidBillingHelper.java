package com.lordalin.chinchon.billing;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

public class AndroidBillingHelper {
	public Callback<Object> inAppCallback;
	public IabHelper helper; // The helper object

	private String SKU_PREMIUM = "chinchon_add_free";

	static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow

	private Activity mActivity;
	@SuppressWarnings("unused")
	private boolean mIsPremium; // Does the user have the premium upgrade?

	public AndroidBillingHelper(Activity pActivity) {
		mActivity = pActivity;
		helper = new IabHelper(mActivity);
		helper.enableDebugLogging(true);
		boolean purchased = Tools.hasPurchased();
		if (purchased) {
			LogUtil.i("Chinchon already purchased. Avoid transaction restoring...");
		} else {
			LogUtil.i("Chinchon is not purchased. Check transaction restoring...");
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					LogUtil.d("Setup finished.");
					if (!result.isSuccess()) {
						// Oh no, there was a problem.
						if (AndroidBillingHelper.this.inAppCallback != null) {
							AndroidBillingHelper.this.inAppCallback.onCallback(InApp.ERROR);
						}
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					LogUtil.d("Setup successful. Querying inventory.");
					helper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}

	}

	public void doInApp() {
		String payload = "";
		helper.launchPurchaseFlow(mActivity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (inventory != null) {
				// We need to consume purchase for Test Card or we won't get
				// back a response because it's a one time product
				// For production purchases this code isn't required
				if (inventory.hasPurchase("android.test.purchased")) {
					helper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
				}
			}

			LogUtil.i("***********************");
			LogUtil.i("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				LogUtil.e("Failed to query inventory: " + result);
				return;
			}

			LogUtil.i("Query inventory was successful.");
			LogUtil.i("Result is: " + result);
			/*
			 * Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct! See verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			LogUtil.i("User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			LogUtil.i("Initial inventory query finished; enabling main UI.");

			// Mark the app as purchased
			if (mIsPremium) {
				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
				String hash = Tools.MD5("1912");
				prefs.putString("prefs_purchased", hash);
				prefs.flush();
			}
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase and verifying it here might seem like a good approach, but this will fail in the case where the user purchases
		 * an item on one device and then uses your app on a different device, because on the other device you will not have access to the random string you originally generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different between them, so that one user's purchase can't be replayed to another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app wasn't the one who initiated the purchase flow (so that items purchased by the user on one device work on other devices
		 * owned by the user).
		 * 
		 * Using your own server to store and verify developer payloads across app installations is recommended.
		 */

		return true;
	}

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogUtil.i("Purchase finished: " + result + ", purchase: " + purchase);

			if (result.getResponse() == 7) {
				AndroidBillingHelper.this.inAppCallback.onCallback(InApp.ALREADY_PURCHASED);
			} else if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
				AndroidBillingHelper.this.inAppCallback.onCallback(InApp.ERROR);
			} else {
				LogUtil.d("Purchase successful.");
				if (purchase.getSku().equals(SKU_PREMIUM)) {
					// give user access to premium content and update the UI
					LogUtil.d("Purchase is premium upgrade. Congratulating user.");
					mIsPremium = true;
					AndroidBillingHelper.this.inAppCallback.onCallback(InApp.PURCHASE);
				}
			}
		}
	};

	public void stop() {
		LogUtil.d("Destroying helper.");
		if (helper != null)
			helper.dispose();
		helper = null;
	}
}
