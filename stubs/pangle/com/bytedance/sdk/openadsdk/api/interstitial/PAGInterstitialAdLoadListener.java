// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGInterstitialAd ad);
}
