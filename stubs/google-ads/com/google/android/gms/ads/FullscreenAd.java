// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads;

import android.app.Activity;

/** A loaded fullscreen ad: it shows once, played through (impression, a click, dismissal). */
public abstract class FullscreenAd {
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullscreenAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Plays the ad; [completed] runs once it played to its end, before it is dismissed. */
    protected void play(Activity activity, Runnable completed) {
        boolean again = shown;
        shown = true;
        AdUnits.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) {
                return;
            }
            if (again || activity == null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(again ? 1 : 3,
                    again ? "The ad has already been shown." : "No activity to show the ad in.", MobileAds.ERROR_DOMAIN));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdClicked();
            completed.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
