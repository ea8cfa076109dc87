/*
 * Answers the game's platform questions on Android, reading each value through the MainActivity it
 * was built with. Connection checks ask the connectivity service for the active network on each
 * call. Billing goes through the activity's billingHelper, whose callback is wrapped so that a
 * purchase also removes ads before the game hears of it on its own thread. Device values come from
 * Build, Settings and the telephony service, and tracking is passed to the AnalyticsTracker
 * singleton.
 */
package com.lordalin.chinchon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.lordalin.chinchon.desktop.DesktopPlatformUtils;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.utils.AnalyticsTracker;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;

/**
 * Android side of the platform: billing through AndroidBillingHelper, tracking through AnalyticsTracker,
 * connection and device values from Android's services. Images and hashes as on the desktop.
 */
public class AndroidPlatformUtils extends DesktopPlatformUtils {

	private static final String TAG = "Chinchon";

	private MainActivity mActivity;

	public AndroidPlatformUtils(MainActivity pActivity) {
		mActivity = pActivity;
	}

	@Override
	public void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Asked fresh on every call, so the answer follows network changes; null when no network is
	 * active.
	 */
	private NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	@Override
	public boolean hasInternetConnection() {
		NetworkInfo network = getActiveNetwork();
		return network != null && network.isConnected();
	}

	@Override
	public boolean hasWifiConnection() {
		NetworkInfo network = getActiveNetwork();
		// Wi-Fi counts only when it is the active network and connected, so an active mobile
		// network gives false even if Wi-Fi is also switched on.
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	public boolean isBillingSupported() {
		// Billing counts as supported only while the billing helper holds an inner helper object.
		return mActivity.billingHelper.helper != null;
	}

	@Override
	public void setInAppCallback(final Callback<Object> inAppCallback) {
		// Replaces whatever callback the billing helper held. Only PURCHASE and ALREADY_PURCHASED
		// remove ads, and that happens before the result is posted, so the banner is already being
		// taken down when the game's callback runs.
		mActivity.billingHelper.inAppCallback = new Callback<Object>() {
			@Override
			public void onCallback(final Object pCallbackValue) {
				if (pCallbackValue == InApp.PURCHASE || pCallbackValue == InApp.ALREADY_PURCHASED) {
					mActivity.removeAds();
				}
				// Posted so the game's callback runs on the LibGDX thread, whatever thread the
				// billing result arrived on.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						inAppCallback.onCallback(pCallbackValue);
					}
				});
			}
		};
	}

	@Override
	public void requestPurchase() throws Exception {
		mActivity.billingHelper.doInApp();
	}

	@Override
	public void restorePurchase() throws Exception {
		// Restoring takes the same in-app flow as buying; the result reaches the game through the
		// callback set in setInAppCallback.
		mActivity.billingHelper.doInApp();
	}

	@Override
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public int getAndroidSDKNumber() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public boolean isTablet() {
		// Tablets are screens whose smallest width is at least 600 dp: a 360 dp wide phone gives
		// false, an 800 dp tablet gives true.
		return mActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	@Override
	public int getVersionCode() {
		try {
			// Looks up the app's own package, so the catch runs only if that lookup fails; 0 then
			// stands in as the version code.
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return 0;
		}
	}

	@Override
	public String getPhoneId() {
		// The Android ID is handed on only after the inherited encodeToSHA1 has turned it into a
		// digest.
		return encodeToSHA1(Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@Override
	public String getCarrierName() {
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	@Override
	public String getModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public void requestCoarseLocationPermission() {
		// From Android 12 (API S), finding nearby devices needs the Bluetooth permissions rather
		// than location, so the permission set depends on the version; both requests use request
		// code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			mActivity.requestPermissions(new String[] { Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE }, 1);
		} else {
			mActivity.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
	}

	@Override
	public void trackPageView(String page) {
		AnalyticsTracker.getInstance(mActivity).trackPageView(page);
	}

	@Override
	public void trackEvent(String category, String action, String label) {
		AnalyticsTracker.getInstance(mActivity).trackEvent(category, action, label);
	}
}
