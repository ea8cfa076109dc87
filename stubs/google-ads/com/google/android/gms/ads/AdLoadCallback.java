// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
