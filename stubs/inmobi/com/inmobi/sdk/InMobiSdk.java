// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

/** Initialises for an account id (hexadecimal, as InMobi issues them) and keeps the consent it is given. */
public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr";

    private static String accountId;
    private static JSONObject consent = new JSONObject();
    private static boolean ageRestricted;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        boolean valid = context != null && accountId != null && accountId.matches("[0-9a-fA-F]+");
        synchronized (InMobiSdk.class) {
            if (valid) {
                InMobiSdk.accountId = accountId;
                updateGDPRConsent(consent);
            }
        }
        Error error = valid ? null : new Error("Invalid account id: " + accountId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(error));
    }

    public static synchronized void updateGDPRConsent(JSONObject consent) {
        InMobiSdk.consent = consent == null ? new JSONObject() : new JSONObject(consent.toString());
    }

    public static synchronized void setIsAgeRestricted(boolean ageRestricted) {
        InMobiSdk.ageRestricted = ageRestricted;
    }

    /** Whether ads can be requested, for the ad classes. */
    public static synchronized boolean isSDKInitialized() {
        return accountId != null;
    }
}
