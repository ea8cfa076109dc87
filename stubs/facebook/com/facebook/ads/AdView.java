// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/** A banner of a placement: its impression counts once it is on a window, a tap is a click. */
public class AdView extends FrameLayout implements Ad {
    public class AdViewLoadConfigBuilder {
        private AdListener listener;
        private String bid;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener, bid);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;
        final String bid;

        AdViewLoadConfig(AdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * The outcome comes only from AdError.check on the placement id and bid, with no network
     * request as the Audience Network SDK makes; the listener hears it later on the main thread.
     */
    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        AdError error = AdError.check(placementId, config.bid);
        if (error == null) {
            fill();
        }
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, error);
            }
        });
    }

    @Override
    public void destroy() {
        listener = null;
        removeAllViews();
    }

    private void fill() {
        View ad = new View(getContext());
        ad.setContentDescription("Audience Network banner " + placementId);
        ad.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
        ad.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onLoggingImpression(AdView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        removeAllViews();
        int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
