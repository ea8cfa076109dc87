// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A banner view of a zone: each load puts a new ad in it; a tap on the ad is a click that opens
 * its landing page fullscreen and closes it again.
 */
public class AppLovinAdView extends FrameLayout {
    private static final AtomicLong NEXT_AD_ID = new AtomicLong(1);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdClickListener clickListener;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        if (sdk == null || zoneId == null || !zoneId.matches("[0-9a-fA-F]{16}")) {
            main.post(() -> {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(AppLovinErrorCodes.INVALID_ZONE);
                }
            });
            return;
        }
        Ad ad = new Ad(zoneId, NEXT_AD_ID.getAndIncrement());
        main.post(() -> {
            if (destroyed) {
                return;
            }
            // The ad is a blank view with only a content description and a click handler, unlike
            // the AppLovin SDK, which renders the ad's creative.
            View creative = new View(getContext());
            creative.setContentDescription("AppLovin ad " + ad.adIdNumber);
            creative.setOnClickListener(view -> click(ad));
            removeAllViews();
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
        });
    }

    private void click(AppLovinAd ad) {
        if (clickListener != null) {
            clickListener.adClicked(ad);
        }
        if (eventListener != null) {
            // A tap reports the fullscreen opening and closing back to back in this stub, whereas
            // the AppLovin SDK reports the close only once its fullscreen page is dismissed.
            eventListener.adOpenedFullscreen(ad, this);
            eventListener.adClosedFullscreen(ad, this);
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    private static final class Ad implements AppLovinAd {
        private final String zoneId;
        private final long adIdNumber;

        Ad(String zoneId, long adIdNumber) {
            this.zoneId = zoneId;
            this.adIdNumber = adIdNumber;
        }

        @Override
        public String getZoneId() {
            return zoneId;
        }

        @Override
        public long getAdIdNumber() {
            return adIdNumber;
        }
    }
}
