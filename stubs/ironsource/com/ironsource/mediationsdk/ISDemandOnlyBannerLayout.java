// Stand-in for the ironSource ad SDK in demand-only mode (com.ironsource.mediationsdk): only what the ironSource adapter calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;

/** Holds one instance's banner: its impression counts once the layout is on a window, a tap is a click. */
public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener bannerDemandOnlyListener;

    ISDemandOnlyBannerLayout(Activity activity) {
        super(activity);
    }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return bannerDemandOnlyListener;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        bannerDemandOnlyListener = listener;
    }

    void fill(String instanceId) {
        View ad = new View(getContext());
        ad.setContentDescription("ironSource banner " + instanceId);
        ad.setOnClickListener(view -> {
            if (bannerDemandOnlyListener != null) {
                bannerDemandOnlyListener.onBannerAdClicked(instanceId);
            }
        });
        ad.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (bannerDemandOnlyListener != null) {
                    bannerDemandOnlyListener.onBannerAdShown(instanceId);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
