// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads;

import java.util.UUID;

/**
 * The ad server: it fills requests for well-formed ad unit ids, AdMob's (ca-app-pub-&lt;16 digits&gt;/&lt;10
 * digits&gt;) and Ad Manager's (/&lt;network code&gt;/&lt;path&gt;), and refuses any other as an invalid request.
 */
public final class AdUnits {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdUnits() {
    }

    /** Null when the ad unit can be served, else the load error. */
    public static LoadAdError validate(String adUnitId) {
        if (adUnitId != null && (adUnitId.matches("ca-app-pub-[0-9]{16}/[0-9]{10}") || adUnitId.matches("/[0-9]+(/[\\w.-]+)+"))) {
            return null;
        }
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId, MobileAds.ERROR_DOMAIN, null, null);
    }

    /** What answers a request of the ad unit: AdMob's or Ad Manager's own ad source. */
    public static ResponseInfo respond(String adUnitId) {
        String source = adUnitId.startsWith("/") ? "Google Ad Manager" : "AdMob Network";
        return new ResponseInfo(UUID.randomUUID().toString(),
            new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", source));
    }

    public static void post(Runnable event) {
        MobileAds.MAIN.post(event);
    }
}
