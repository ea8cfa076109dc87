// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import com.google.android.gms.ads.FullscreenAd;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd extends FullscreenAd {
    protected InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public void show(Activity activity) {
        play(activity, () -> { });
    }
}
