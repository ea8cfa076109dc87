// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    BaseAdListener listener() {
        return adListener;
    }
}
