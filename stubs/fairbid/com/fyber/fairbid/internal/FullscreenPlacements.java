// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.internal;

import android.app.Activity;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fullscreen ads of one type: a request fills its placement or not; a show plays the placement's
 * ad through once (impression, a click, completion for rewarded ads, hiding).
 */
public final class FullscreenPlacements {
    private final PlacementType type;
    private final Map<String, Fill> fills = new ConcurrentHashMap<>();
    private volatile InterstitialListener listener;

    public FullscreenPlacements(PlacementType type) {
        this.type = type;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void request(String placementId) {
        String requestId = UUID.randomUUID().toString();
        Fill fill = Exchange.auction(type, placementId, requestId);
        if (fill != null) {
            fills.put(placementId, fill);
        }
        Exchange.post(() -> {
            InterstitialListener current = listener;
            if (current == null) {
                return;
            }
            current.onRequestStart(placementId, requestId);
            if (fill != null) {
                current.onAvailable(placementId);
            } else {
                current.onUnavailable(placementId);
            }
        });
    }

    public boolean isAvailable(String placementId) {
        return placementId != null && fills.containsKey(placementId);
    }

    public ImpressionData getImpressionData(String placementId) {
        return placementId == null ? null : fills.get(placementId);
    }

    public void show(String placementId, Activity activity) {
        Fill fill = placementId == null ? null : fills.remove(placementId);
        Exchange.post(() -> {
            InterstitialListener current = listener;
            if (current == null) {
                return;
            }
            if (fill == null || activity == null) {
                current.onShowFailure(placementId, Fill.none(type));
                return;
            }
            current.onShow(placementId, fill);
            // Every show reports a click in this stub; in FairBid onClick fires only when the user
            // taps the ad.
            current.onClick(placementId);
            // Rewarded completion is always reported as earned here, while FairBid passes false
            // when the user does not finish the ad.
            if (current instanceof RewardedListener) {
                ((RewardedListener) current).onCompletion(placementId, true);
            }
            current.onHide(placementId);
        });
    }
}
