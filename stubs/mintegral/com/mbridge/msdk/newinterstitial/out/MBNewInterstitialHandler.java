// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBNewInterstitialHandler extends InterstitialAd {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        listen(listener);
    }

    public void load() {
        request(false, null);
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        play();
    }
}
