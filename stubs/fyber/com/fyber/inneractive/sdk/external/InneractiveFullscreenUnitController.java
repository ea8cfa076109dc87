// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

/** Plays the spot's ad through: impression, a click, reward for a rewarded listener, then dismissal. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveFullScreenAdRewardedListener getRewardedListener() {
        return rewardedListener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void show(Activity activity) {
        InneractiveFullscreenAdEventsListener listener = (InneractiveFullscreenAdEventsListener) getEventsListener();
        InneractiveAdSpot shown = spot;
        if (shown == null || !shown.isReady() || activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onAdEnteredErrorState(shown, new AdDisplayError("ad not ready"));
            }
            return;
        }
        shown.consume();
        if (listener != null) {
            listener.onAdImpression(shown);
            listener.onAdClicked(shown);
        }
        if (rewardedListener != null) {
            rewardedListener.onAdRewarded(shown);
        }
        if (listener != null) {
            listener.onAdDismissed(shown);
        }
    }
}
