// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads;

import android.app.Activity;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.FullscreenPlacements;

public final class Interstitial {
    private static final FullscreenPlacements PLACEMENTS = new FullscreenPlacements(PlacementType.INTERSTITIAL);

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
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

    /**
     * The options are ignored here, so custom parameters go nowhere, while FairBid sends them on
     * with the show.
     */
    public static void show(String placementId, ShowOptions options, Activity activity) {
        PLACEMENTS.show(placementId, activity);
    }
}
