// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.unity3d.ads.UnityAds;

/** A banner of a placement; once loaded it reports being shown when on a window, and a click on it. */
public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IListener listener;
    private boolean loaded;
    private boolean shown;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setContentDescription("Unity banner");
        setOnClickListener(view -> {
            if (loaded && listener != null) {
                listener.onBannerClick(this);
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        BannerErrorInfo error = null;
        if (!UnityAds.isInitialized()) {
            error = new BannerErrorInfo(BannerErrorInfo.BannerErrorCode.NOT_INITIALIZED, "SDK not initialised");
        } else if (placementId == null || !placementId.matches("[A-Za-z0-9_-]+") || size.width <= 0 || size.height <= 0) {
            error = new BannerErrorInfo(BannerErrorInfo.BannerErrorCode.INVALID_ARGUMENT, "placement id " + placementId);
        }
        BannerErrorInfo result = error;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (result == null) {
                loaded = true;
                // The banner draws nothing and only its minimum size comes from the banner size,
                // whereas the Unity SDK fills the view with the ad's creative.
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (size.width * density));
                setMinimumHeight((int) (size.height * density));
                listener.onBannerLoaded(this);
                if (isAttachedToWindow()) {
                    reportShown();
                }
            } else {
                listener.onBannerFailedToLoad(this, result);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            reportShown();
        }
    }

    private void reportShown() {
        if (!shown && listener != null) {
            shown = true;
            listener.onBannerShown(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
