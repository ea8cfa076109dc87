// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    private InterstitialAdListener listener;

    /**
     * The context is ignored in this stub, while the real InterstitialAd keeps it to open the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        load(listener, config.bid);
    }

    /** Plays through: displayed, impression, click, dismissal. */
    public boolean show() {
        InterstitialAdListener shown = listener;
        if (shown == null || !play(shown)) {
            return false;
        }
        main.post(() -> {
            shown.onInterstitialDisplayed(this);
            shown.onLoggingImpression(this);
            // Every show reports a click in this stub; the real SDK calls onAdClicked only when
            // the user taps the ad.
            shown.onAdClicked(this);
            shown.onInterstitialDismissed(this);
        });
        return true;
    }
}
