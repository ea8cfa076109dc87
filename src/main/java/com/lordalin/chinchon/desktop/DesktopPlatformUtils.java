/*
 * Answers the game's platform questions on desktop: device checks describe a plain non-Android
 * machine, billing calls throw, and the phone id is a SHA-1 of the user and OS names. Connectivity
 * is judged from the local network interfaces. Remote images come through Gdx.net and reach the
 * callback as a Pixmap, or null on failure. Encryption returns text unchanged, and analytics only
 * log.
 */
package com.lordalin.chinchon.desktop;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.chinchon.interfaces.IPlatformUtils;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;

/**
 * Desktop side of the platform: no billing, connection through the network interfaces, images through Gdx.net
 */
public class DesktopPlatformUtils implements IPlatformUtils {

	private static final String TAG = "Chinchon";

	private boolean mKeyEnterPressed;

	@Override
	public void init() {
	}

	@Override
	public void log(String msg) {
		Gdx.app.log(TAG, msg);
	}

	@Override
	public String parseDoubleAsString(double value) {
		return String.valueOf(value).replace(',', '.');
	}

	@Override
	public boolean hasInternetConnection() {
		// Any interface that is up and not loopback counts, so a LAN without an internet route
		// still reads as connected; an exception reads as offline.
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return false;
	}

	@Override
	public boolean hasWifiConnection() {
		// No Wi-Fi distinction on desktop: the same answer as hasInternetConnection.
		return hasInternetConnection();
	}

	@Override
	public boolean isBillingSupported() {
		return false;
	}

	@Override
	public void setInAppCallback(Callback<Object> inAppCallback) {
	}

	@Override
	public void requestPurchase() throws Exception {
		// isBillingSupported returns false, so callers can avoid reaching this throw.
		throw new Exception("Billing is not supported on desktop");
	}

	@Override
	public void restorePurchase() throws Exception {
		throw new Exception("Billing is not supported on desktop");
	}

	@Override
	public boolean isKeyboardHidden() {
		return true;
	}

	@Override
	public int getSDKVersion() {
		return 0;
	}

	@Override
	public boolean isKeyEnterPressed() {
		return mKeyEnterPressed;
	}

	@Override
	public void setKeyEnterPressed(boolean pressed) {
		mKeyEnterPressed = pressed;
	}

	@Override
	public boolean isKeyBackPressed() {
		return false;
	}

	@Override
	public int getAndroidSDKNumber() {
		return 0;
	}

	@Override
	public boolean isFroyo() {
		return false;
	}

	@Override
	public boolean isBigPhoneScreen() {
		return false;
	}

	@Override
	public boolean isTablet() {
		return false;
	}

	@Override
	public boolean isSamsungDevice() {
		return false;
	}

	@Override
	public boolean isServiceRunning() {
		return false;
	}

	@Override
	public int getVersionCode() {
		return 41;
	}

	@Override
	public void showInputModal(String title, String subtitle, String positiveText, String negativeText,
			Callback<Object> callback, Callback<Object> negativeCallback) {
	}

	@Override
	public String getPhoneId() {
		// Stable per OS account and OS name: user "player" on Linux hashes "player@Linux", and two
		// machines with the same pair share an id.
		return encodeToSHA1(System.getProperty("user.name") + "@" + System.getProperty("os.name"));
	}

	@Override
	public boolean isFacebookAppInstalled() {
		return false;
	}

	@Override
	public String getCarrierName() {
		return "";
	}

	@Override
	public String getModel() {
		return System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}

	@Override
	public boolean isCarrierPersonal() {
		return false;
	}

	@Override
	public byte[] getRemoteData(String url) {
		// No synchronous download on desktop: always null.
		return null;
	}

	@Override
	public void getRemotePixmap(String url, final Callback<Pixmap> callback) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		request.setUrl(url);
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// getResult reads the whole body on the network thread; decoding and the callback
				// move to the render thread via postRunnable.
				final byte[] bytes = httpResponse.getResult();
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Pixmap pixmap = null;
						try {
							// Undecodable or missing bytes leave pixmap null, so the callback
							// still runs, with null.
							pixmap = new Pixmap(bytes, 0, bytes.length);
						} catch (Exception e) {
							LogUtil.e(e);
						}
						callback.onCallback(pixmap);
					}
				});
			}

			@Override
			public void failed(Throwable t) {
				// Failure and cancel call back on the network thread, not on the render thread as
				// a success does.
				callback.onCallback(null);
			}

			@Override
			public void cancelled() {
				callback.onCallback(null);
			}
		});
	}

	@Override
	public void getSingleRemotePixmap(String url, Callback<Pixmap> callback) {
		// No separate path on desktop: same as getRemotePixmap.
		getRemotePixmap(url, callback);
	}

	@Override
	public void requestCoarseLocationPermission() {
	}

	@Override
	public void showFullAds() {
	}

	@Override
	public String encodeToSHA1(String text) {
		try {
			// Hex-encoded with two lowercase digits per byte, 40 characters in all; byte 0x0a
			// becomes "0a". A null text is caught like any other error and gives null.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	public String encrypt(String text) {
		// Text is returned as given, here and in decrypt.
		return text;
	}

	@Override
	public String decrypt(String text) {
		return text;
	}

	@Override
	public void exitGame() {
		Gdx.app.exit();
	}

	@Override
	public void trackPageView(String page) {
		Gdx.app.log("Analytics", "page " + page);
	}

	@Override
	public void trackEvent(String category, String action, String label) {
		Gdx.app.log("Analytics", "event " + category + "/" + action + "/" + label);
	}

	@Override
	public void updateDebugButton() {
	}
}
