// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends RewardVideoAd {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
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

    /**
     * The reward id is ignored here; Mintegral's SDK shows the ad with that reward.
     */
    public void show(String rewardId) {
        play();
    }
}
