// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAd {
    public class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    private RewardedVideoAdListener listener;

    /**
     * The context is ignored in this stub, while the real RewardedVideoAd keeps it to open the
     * video.
     */
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load(listener, config.bid);
    }

    /** Plays the video through: impression, click, completion, close. */
    public boolean show() {
        RewardedVideoAdListener shown = listener;
        if (shown == null || !play(shown)) {
            return false;
        }
        main.post(() -> {
            shown.onLoggingImpression(this);
            // Every show reports a click and then completion here; the real SDK reports a click
            // only on a tap and completion only when the video plays to its end.
            shown.onAdClicked(this);
            shown.onRewardedVideoCompleted();
            shown.onRewardedVideoClosed();
        });
        return true;
    }
}
