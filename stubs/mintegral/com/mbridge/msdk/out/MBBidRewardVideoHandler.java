// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends RewardVideoAd {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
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

    /**
     * The reward id is ignored here; Mintegral's SDK shows the ad with that reward.
     */
    public void showFromBid(String rewardId) {
        play();
    }
}
