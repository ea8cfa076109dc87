// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGAdService;
import com.bytedance.sdk.openadsdk.api.PAGFullscreenAd;

/** A filled interstitial: shown once, it plays through (showed, clicked, dismissed). */
public class PAGInterstitialAd extends PAGFullscreenAd<PAGInterstitialAdInteractionListener> {
    private PAGInterstitialAd() {
        super(PAGAdService.INTERSTITIAL_PRICE);
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        int error = request == null ? PAGAdService.ERROR_INVALID_SLOT : PAGAdService.loadError(slotId);
        PAGAdService.post(() -> {
            if (error == 0) {
                listener.onAdLoaded(new PAGInterstitialAd());
            } else {
                listener.onError(error, PAGAdService.message(error));
            }
        });
    }

    @Override
    protected void play() {
        tell(PAGInterstitialAdInteractionListener::onAdShowed);
        // This stub reports a click on every show; Pangle reports clicks only on taps.
        tell(PAGInterstitialAdInteractionListener::onAdClicked);
        tell(PAGInterstitialAdInteractionListener::onAdDismissed);
    }
}
