// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

/** The privacy choices the SDK applies to its requests. */
public final class VunglePrivacySettings {
    private static Boolean gdprConsent;
    private static String gdprMessageVersion;
    private static Boolean ccpaOptIn;
    private static Boolean coppa;

    private VunglePrivacySettings() {
    }

    public static synchronized void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static synchronized void setCCPAStatus(boolean optIn) {
        ccpaOptIn = optIn;
    }

    public static synchronized void setCOPPAStatus(boolean isUserCoppa) {
        coppa = isUserCoppa;
    }
}
