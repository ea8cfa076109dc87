/*
 * Stand-in for Google Analytics v4's Tracker: adds the tracker's values to each hit and logs it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> values = new HashMap<String, String>();

	Tracker(String propertyId) {
		values.put("&tid", propertyId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		values.put("&ate", enabled ? "1" : "0");
	}

	public void setScreenName(String screenName) {
		values.put("&cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(values);
		sent.putAll(hit);
		Log.i("GAv4", "hit " + sent);
	}
}
