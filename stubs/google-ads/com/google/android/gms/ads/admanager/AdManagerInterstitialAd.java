// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdUnits;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    /**
     * Ignores context and request, checking only the id's form; the SDK fetches an ad over the
     * network.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError error = AdUnits.validate(adUnitId);
        AdUnits.post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new AdManagerInterstitialAd(AdUnits.respond(adUnitId)));
            }
        });
    }
}
