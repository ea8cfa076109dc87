// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdUnits;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * An Ad Manager banner: a load puts an ad of its size in it; its impression counts when it is on a
 * window; a tap on it is a click that opens the landing page (and closes it on return).
 */
public final class AdManagerAdView extends FrameLayout {
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request is ignored in this stub; the real loadAd sends its targeting with the ad
     * request.
     */
    public void loadAd(AdManagerAdRequest request) {
        LoadAdError error = AdUnits.validate(adUnitId);
        AdUnits.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null || adSizes.length == 0) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error != null ? error
                        : new LoadAdError(AdUnits.ERROR_CODE_INVALID_REQUEST, "No ad size", "com.google.android.gms.ads", null, null));
                }
                return;
            }
            responseInfo = AdUnits.respond(adUnitId);
            // The ad is a blank View in this stub, with no creative rendered.
            View ad = new View(getContext());
            ad.setContentDescription("Google banner " + adSizes[0]);
            ad.setOnClickListener(view -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                    // Closing follows opening at once in this stub; the real SDK calls onAdClosed
                    // only when the user returns to the app from the landing page.
                    adListener.onAdClosed();
                }
            });
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                impression();
            } else {
                addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        removeOnAttachStateChangeListener(this);
                        impression();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                    }
                });
            }
        });
    }

    private void impression() {
        if (!destroyed && adListener != null) {
            adListener.onAdImpression();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
