// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A banner: once filled, its view reports start and impression when on a window, and a click on it. */
public class BannerAd extends BaseAd {
    private final BannerAdSize size;
    private BannerAdListener adListener;
    private View bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(context, placementId);
        this.size = size;
    }

    public BannerAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    BaseAdListener listener() {
        return adListener;
    }

    @Override
    void onFilled() {
        // The banner view is a blank View sized from the banner size in pixels, whereas the Vungle
        // SDK's banner view shows the ad's creative.
        View view = new View(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        view.setContentDescription("Vungle banner");
        view.setOnClickListener(clicked -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                attached.removeOnAttachStateChangeListener(this);
                if (adListener != null) {
                    adListener.onAdStart(BannerAd.this);
                }
                if (adListener != null) {
                    adListener.onAdImpression(BannerAd.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
        bannerView = view;
    }

    /** The banner's view once filled, else null. */
    public View getBannerView() {
        return bannerView;
    }

    public void finishAd() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
