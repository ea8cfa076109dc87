// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.user;

import android.content.Context;

/** What the app tells about its user: id, GDPR consent and the IAB US privacy string. */
public final class UserInfo {
    private static String userId;
    private static Boolean gdprConsent;
    private static String iabUsPrivacyString;

    private UserInfo() {
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public static synchronized void setIabUsPrivacyString(String privacyString, Context context) {
        iabUsPrivacyString = privacyString;
    }
}
