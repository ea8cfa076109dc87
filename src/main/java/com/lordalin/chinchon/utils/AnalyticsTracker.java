package com.lordalin.chinchon.utils;

import android.app.Activity;

import com.lordalin.chinchon.billing.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Implementation of Google Analytics to track the player game flow
 * 
 */
public class AnalyticsTracker {
	// Constants for Analytics. The total time idle, before the app senses that it has stopped
	// visiting it and logs the session, in seconds.
	public static final int VISIT_IDLE_LIMIT = 60 * 60; // one hour
	public static final long NO_VALUE = 0;

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	// The Analytics Tracker's Configuration
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
	}

	// Tracker list
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// Singleton instance
	private static AnalyticsTracker singletonTracker;

	// Activity reference
	private Activity applicationContext;

	// Flag to enable or disable analytics
	private boolean enabled;

	/**
	 * Returns the Google Analytics singleton instance
	 * 
	 * @param ctx
	 *            Main activity on which we should log information
	 * @return The tracker instance
	 */
	public static AnalyticsTracker getInstance(Activity ctx) {
		if (AnalyticsTracker.singletonTracker == null) {
			AnalyticsTracker.singletonTracker = new AnalyticsTracker(ctx);
		}
		return AnalyticsTracker.singletonTracker;
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Main android activity on which we should log information
	 */
	private AnalyticsTracker(Activity ctx) {
		this.applicationContext = ctx;

		this.enabled = true;
		Tracker t = GoogleAnalytics.getInstance(this.applicationContext.getApplication()).newTracker(
				PROPERTY_ID);
		t.enableAdvertisingIdCollection(true);

		mTrackers.put(TrackerName.APP_TRACKER, t);
	}

	/**
	 * Track a view event
	 * 
	 * @param page
	 *            Current view
	 */
	public void trackPageView(String page) {
		if (enabled) {
			try {
				LogUtil.i("AnalyticsTracker page view: " + page);
				Tracker tracker = mTrackers.get(TrackerName.APP_TRACKER);
				tracker.setScreenName(page);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public void start() {}

	public void end() {}

	public void trackEvent(String category, String action, String label, long value) {
		if (enabled) {
			try {
				Tracker tracker = mTrackers.get(TrackerName.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder(category, action).build());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public void trackEvent(String category, String action, String label) {
		if (enabled) {
			try {
				Tracker tracker = mTrackers.get(TrackerName.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder(category, action).build());
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	public void incrementActivityCount() {
		if (enabled) {
		}
	}

	public void decrementActivityCount() {
		if (enabled) {
		}
	}

	public static void sendInAppTransaction(Purchase pPurchase) {

	}

}
