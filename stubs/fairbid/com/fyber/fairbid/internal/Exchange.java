// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.internal;

import android.os.Handler;
import android.os.Looper;
import com.fyber.FairBid;
import com.fyber.fairbid.ads.PlacementType;
import java.util.UUID;

/**
 * The SDK's auction: once started it fills any placement whose id is a number (FairBid placement
 * ids are), at the exchange's price for the ad type; it fills nothing else.
 */
public final class Exchange {
    public static final String DEMAND_SOURCE = "FairBid Exchange";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Exchange() {
    }

    public static boolean canServe(String placementId) {
        return FairBid.assertStarted() && placementId != null && placementId.matches("[0-9]+");
    }

    /** The ad sold for a request of the placement, or null when the placement can't be served. */
    public static Fill auction(PlacementType type, String placementId, String requestId) {
        if (!canServe(placementId)) {
            return null;
        }
        return new Fill(type, requestId, "creative-" + UUID.randomUUID(), netPayout(type), DEMAND_SOURCE);
    }

    /** Per impression, in USD: the exchange's prices of $0.60, $4 and $8 per thousand. */
    private static double netPayout(PlacementType type) {
        switch (type) {
            case BANNER:
                return 0.0006;
            case INTERSTITIAL:
                return 0.004;
            default:
                return 0.008;
        }
    }

    public static void post(Runnable event) {
        MAIN.post(event);
    }
}
