/*
 * Stand-in for Google Analytics v4 (play-services-analytics), which is not served here: creates trackers
 * whose hits are written to the log instead of being sent.
 */
package com.google.android.gms.analytics;

import android.app.Application;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Application application) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
