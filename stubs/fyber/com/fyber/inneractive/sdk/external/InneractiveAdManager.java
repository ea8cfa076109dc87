// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app id and privacy flags in static fields, but nothing reads the privacy and COPPA
 * values, so unlike the SDK they shape no ad request.
 */
public final class InneractiveAdManager {
    private static String appId;
    private static Boolean gdprConsent;
    private static String gdprConsentString;
    private static String usPrivacyString;
    private static boolean coppa;

    private InneractiveAdManager() {
    }

    /** Fyber app ids are numbers; the listener hears the outcome on the main thread. */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        boolean valid = context != null && appId != null && appId.matches("[0-9]+");
        synchronized (InneractiveAdManager.class) {
            if (valid) {
                InneractiveAdManager.appId = appId;
            }
        }
        OnFyberMarketplaceInitializedListener.FyberInitStatus status = valid
            ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
            : OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onFyberMarketplaceInitialized(status));
    }

    public static synchronized boolean wasInitialized() {
        return appId != null;
    }

    public static synchronized void clearGdprConsentData() {
        gdprConsent = null;
        gdprConsentString = null;
    }

    public static synchronized void clearUSPrivacyString() {
        usPrivacyString = null;
    }

    public static synchronized void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static synchronized void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static synchronized void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static synchronized void currentAudienceAppliesToCoppa() {
        coppa = true;
    }
}
