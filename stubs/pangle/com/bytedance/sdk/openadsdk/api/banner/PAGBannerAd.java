// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.view.ViewGroup;
import com.bytedance.sdk.openadsdk.api.PAGAdService;
import java.util.Collections;
import java.util.Map;

/**
 * A filled banner of one of the sizes Pangle serves (320x50, 728x90, 300x250): its view reports the ad
 * showed once it is on a window, and a click on it.
 */
public class PAGBannerAd {
    public static final int ERROR_SIZE_NOT_SERVED = 40022;

    /**
     * Fixed for every banner, not priced per fill.
     */
    private final Map<String, Object> mediaExtraInfo =
        Collections.singletonMap("price", (Object) PAGAdService.BANNER_PRICE);
    private final View bannerView;
    private PAGBannerAdInteractionListener adInteractionListener;
    private Double winPrice;

    private PAGBannerAd(PAGBannerSize size) {
        bannerView = new View(PAGAdService.context());
        float density = bannerView.getResources().getDisplayMetrics().density;
        bannerView.setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        bannerView.setContentDescription("Pangle banner");
        bannerView.setOnClickListener(view -> {
            if (adInteractionListener != null) {
                adInteractionListener.onAdClicked();
            }
        });
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (adInteractionListener != null) {
                    adInteractionListener.onAdShowed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        int loadError = PAGAdService.loadError(slotId);
        int error = loadError == 0 && !served(request.size) ? ERROR_SIZE_NOT_SERVED : loadError;
        // Every valid request fills after one main-thread post with no network call, unlike
        // Pangle's SDK, which fetches ads and can fail for no fill.
        PAGAdService.post(() -> {
            if (error == 0) {
                listener.onAdLoaded(new PAGBannerAd(request.size));
            } else {
                listener.onError(error, error == ERROR_SIZE_NOT_SERVED ? "banner size not served" : PAGAdService.message(error));
            }
        });
    }

    private static boolean served(PAGBannerSize size) {
        return size != null && ((size.width == 320 && size.height == 50)
            || (size.width == 728 && size.height == 90)
            || (size.width == 300 && size.height == 250));
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /**
     * Only stores the price, which this stub never reads, where Pangle's SDK reports the win.
     */
    public void win(Double price) {
        winPrice = price;
    }

    public PAGBannerAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        adInteractionListener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        adInteractionListener = null;
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }
}
