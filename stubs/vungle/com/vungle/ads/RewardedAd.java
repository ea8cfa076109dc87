// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    private RewardedAdListener adListener;

    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    BaseAdListener listener() {
        return adListener;
    }
}
