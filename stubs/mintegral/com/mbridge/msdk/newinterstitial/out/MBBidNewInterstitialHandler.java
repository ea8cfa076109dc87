// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidNewInterstitialHandler extends InterstitialAd {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(NewInterstitialListener listener) {
        listen(listener);
    }

    public void loadFromBid(String token) {
        request(true, token);
    }

    public boolean isBidReady() {
        return ready();
    }

    public void showFromBid() {
        play();
    }
}
