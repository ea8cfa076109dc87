package com.lordalin.chinchon.interfaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.chinchon.utils.Callback;

public interface IPlatformUtils {

	public void init();

	
	/** Logs a specified message */
	public void log(String msg);
	
	/** Returns a string with a parsed number, by replacing the comma with a dot */
	String parseDoubleAsString(double value);
	
	/** Tries to find the internet connection
	 * @return true if has internet connection and false if not */
	public boolean hasInternetConnection();
	
	/** Tries to find the wifi connection
	 * @return true if has wifi connection and false if not */
	public boolean hasWifiConnection();
	
/*
 * ---------------------------------------------
 * HERE ARE RELATED TO BILLING AND IN-APP STUFF
 * ---------------------------------------------
 */
	
	public boolean isBillingSupported();

	public void setInAppCallback(Callback<Object> inAppCallback);
	public void requestPurchase() throws Exception;
	public void restorePurchase() throws Exception;

	
/*
 * ---------------------------------------------
 * HERE ARE RELATED TO SYSTEM-SPECIFIC QUERIES
 * ---------------------------------------------
 */

	/** Returns whether a keyboard is showing or not */
	public boolean isKeyboardHidden();
	
	/** Get the device Android version */
	public int getSDKVersion();
	
	/** True if key enter (MENU) on Android is pressed */
	public boolean isKeyEnterPressed();
	
	/** Sets the key enter state (MENU button on Android) */
	public void setKeyEnterPressed(boolean pressed);
	
	/** True if key back (BACK) on Android is pressed */
	public boolean isKeyBackPressed();
	
	/** Get the SDK number depending on whether it's a FireOS 
	 * (amazon operating system version) or a normal Android OS */
	public int getAndroidSDKNumber();
	
	/** Returns true if Froyo OS is detected */
	public boolean isFroyo();
	
	/** Returns true if the screen is a big phone screen (4.7 inches above) */
	public boolean isBigPhoneScreen();
	
	/** Returns true if the screen is a tablet */
	public boolean isTablet();
	
	/** Checks whether the device is Samsung.<br>
	 * Good for doing tests, due to this type of device have a wide range of problems */
	public boolean isSamsungDevice();
	
	/** Checks whether the service is running */
	public boolean isServiceRunning();
	
	/** Returns the version code */
	public int getVersionCode();
	
	/** Shows an input modal with a positive and a negative action */
	public void showInputModal(String title, String subtitle, String positiveText, 
			String negativeText, Callback<Object> callback, Callback<Object> negativeCallback);

	/** Gets the phone id 
	 * @return the phone id or asterisks if current platform is not supported */
	public String getPhoneId();
	
	/** Checks if the Facebook application is installed 
	 * @return whether it's installed or not */
	public boolean isFacebookAppInstalled();

	/** Gets the carrier name if specified
	 * @return empty if no carrier's specified, or the carrier name if any */
	public String getCarrierName();
	
	/** Returns the device model */
	String getModel();
	
	/** Specified whether the carrier is personal or not */
	public boolean isCarrierPersonal();
	
	
/*
 * ---------------------------------------------
 * HERE ARE RELATED TO CONTENT INTERACTION
 * ---------------------------------------------
 */
	/** Loads raw data from a remote url */
	public byte[] getRemoteData(String url);

	/** Load a pixmap from a live website and place it in the cache */
	public void getRemotePixmap(String url, Callback<Pixmap> callback);
	
	/** Loads a single pixmap and executes the callback so the pixmap is disposable */
	public void getSingleRemotePixmap(String url, Callback<Pixmap> callback);

	/**
	 * Requires location permission to do the WiFi scan on Android, but only needed 
	 * in Marshmallow API since it comes enabled by default in lower. 
	 * */
    void requestCoarseLocationPermission();
	

	/**
	 * Shows full screen ads on Android
	 */
	public void showFullAds();	
	
	
	/**
	 * Encodes a string to SHA-1
	 * @param text the string to encode
	 * @return the encoded string
	 */
	public String encodeToSHA1(String text);

	/**
	 * Encrypts a text
	 * @param text the string to encrypt
	 * @return the encrypted string
	 */
	public String encrypt(String text);

	/**
	 * Decrypts a text
	 * @param text the string to decrypt
	 * @return the decrypted string
	 */
	public String decrypt(String text);

	/**
	 * Closes the application and does some extra stuff in the native sides of the app
	 */
	public void exitGame();

	/**
	 * Tracks a page on Google Analytics
	 * @param page
	 */
	public void trackPageView(String page);

	/**
	 * Tracks an event on Google Analytics
	 * @param category
	 * @param action
	 * @param label
	 */
	public void trackEvent(String category, String action, String label);
	public void updateDebugButton();

	
}
