// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;

/** A fullscreen ad: played once, it runs through (start, impression, click, a reward when rewarded, end). */
abstract class FullscreenAd extends BaseAd {
    private boolean played;

    FullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean canPlayAd() {
        return loaded && !played;
    }

    public void play() {
        if (!canPlayAd()) {
            if (listener() != null) {
                listener().onAdFailedToPlay(this, new VungleError(VungleError.LoggableReason.AD_NOT_LOADED, "no ad to play"));
            }
            return;
        }
        played = true;
        if (listener() != null) {
            listener().onAdStart(this);
        }
        if (listener() != null) {
            listener().onAdImpression(this);
        }
        if (listener() != null) {
            listener().onAdClicked(this);
        }
        if (listener() instanceof RewardedAdListener) {
            ((RewardedAdListener) listener()).onAdRewarded(this);
        }
        if (listener() != null) {
            listener().onAdEnd(this);
        }
    }
}
