// Stand-in for the Start.io ad SDK (com.startapp.sdk): only what the Start.io banner adapter calls.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.startapp.sdk.adsbase.model.AdPreferences;

/**
 * A banner view. It serves the standard sizes (320x50, 728x90, 300x250 dp) at a price of {@link #BANNER_CPM}
 * per thousand: a request of another size, or with a minimum CPM above that price, is not filled. Once
 * received it reports an impression when on a window, and a click on it.
 */
public class Banner extends FrameLayout {
    /**
     * Every fill here pays this one fixed price; real Start.io fills vary in price.
     */
    public static final double BANNER_CPM = 0.6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdPreferences adPreferences;
    private final BannerListener listener;
    private boolean received;
    private boolean impressed;

    public Banner(Activity activity, AdPreferences adPreferences, BannerListener listener) {
        super(activity);
        this.adPreferences = adPreferences;
        this.listener = listener;
        setContentDescription("Start.io banner");
        setOnClickListener(view -> {
            if (received) {
                listener.onClick(this);
            }
        });
    }

    public void loadAd(int width, int height) {
        Double minCpm = adPreferences == null ? null : adPreferences.getMinCpm();
        boolean filled = served(width, height) && (minCpm == null || minCpm <= BANNER_CPM);
        main.post(() -> {
            if (filled) {
                received = true;
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (width * density));
                setMinimumHeight((int) (height * density));
                listener.onReceiveAd(this);
                if (isAttachedToWindow()) {
                    impression();
                }
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    private static boolean served(int width, int height) {
        return (width == 320 && height == 50) || (width == 728 && height == 90) || (width == 300 && height == 250);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (received) {
            impression();
        }
    }

    private void impression() {
        if (!impressed) {
            impressed = true;
            listener.onImpression(this);
        }
    }
}
