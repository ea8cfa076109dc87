// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGAdService;
import com.bytedance.sdk.openadsdk.api.PAGFullscreenAd;

/** A filled rewarded ad: shown once, it plays through (showed, clicked, one reward, dismissed). */
public class PAGRewardedAd extends PAGFullscreenAd<PAGRewardedAdInteractionListener> {
    private PAGRewardedAd() {
        super(PAGAdService.REWARDED_PRICE);
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        int error = request == null ? PAGAdService.ERROR_INVALID_SLOT : PAGAdService.loadError(slotId);
        PAGAdService.post(() -> {
            if (error == 0) {
                listener.onAdLoaded(new PAGRewardedAd());
            } else {
                listener.onError(error, PAGAdService.message(error));
            }
        });
    }

    @Override
    protected void play() {
        tell(PAGRewardedAdInteractionListener::onAdShowed);
        // This stub reports a click on every show; Pangle reports clicks only on taps.
        tell(PAGRewardedAdInteractionListener::onAdClicked);
        tell(listener -> listener.onUserEarnedReward(new PAGRewardItem("reward", 1)));
        tell(PAGRewardedAdInteractionListener::onAdDismissed);
    }
}
