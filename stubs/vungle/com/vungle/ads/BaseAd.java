// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;
import java.util.UUID;

/** One ad of a placement: a load fills it (given a bid's ad markup, that bid's ad) once the SDK is initialised. */
public abstract class BaseAd {
    final Context context;
    private final String placementId;
    private String creativeId;
    private String adMarkup;
    boolean loaded;

    BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    abstract BaseAdListener listener();

    void onFilled() {
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void load(String adMarkup) {
        VungleError error = VungleAds.loadError(placementId);
        VungleAds.post(() -> {
            BaseAdListener listener = listener();
            if (error == null) {
                this.adMarkup = adMarkup;
                creativeId = "creative-" + UUID.randomUUID().toString().substring(0, 8);
                loaded = true;
                onFilled();
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            } else if (listener != null) {
                listener.onAdFailedToLoad(this, error);
            }
        });
    }
}
