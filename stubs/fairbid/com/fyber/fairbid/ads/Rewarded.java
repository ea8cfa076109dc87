// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads;

import android.app.Activity;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.FullscreenPlacements;

/** Rewarded ads: an ad played to its end rewards the user. */
public final class Rewarded {
    private static final FullscreenPlacements PLACEMENTS = new FullscreenPlacements(PlacementType.REWARDED);

    private Rewarded() {
    }

    public static void setRewardedListener(RewardedListener listener) {
        PLACEMENTS.setListener(listener);
    }

    public static void request(String placementId) {
        PLACEMENTS.request(placementId);
    }

    public static boolean isAvailable(String placementId) {
        return PLACEMENTS.isAvailable(placementId);
    }

    public static ImpressionData getImpressionData(String placementId) {
        return PLACEMENTS.getImpressionData(placementId);
    }

    public static void show(String placementId, ShowOptions options, Activity activity) {
        PLACEMENTS.show(placementId, activity);
    }
}
