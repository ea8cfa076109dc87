// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.HashMap;

/**
 * A banner of a placement: loads once the SDK is initialised; its impression counts once it is on a
 * window, a tap is a click. The listener hears on the main thread.
 */
public final class InMobiBanner extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private BannerAdEventListener listener;
    private int widthDp;
    private int heightDp;
    private boolean autoRefresh = true;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * The flag is only stored: this stub never reloads the banner, whereas InMobi's banner
     * refreshes itself on an interval while auto refresh is on.
     */
    public void setEnableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void load() {
        InMobiAdRequestStatus status = InMobiAdRequestStatus.check(placementId);
        InMobiAdRequestStatus result = status == null && (widthDp <= 0 || heightDp <= 0)
            ? new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "No banner size set")
            : status;
        if (result == null) {
            fill();
        }
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onAdLoadSucceeded(this, new AdMetaInfo());
            } else {
                listener.onAdLoadFailed(this, result);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }

    private void fill() {
        View ad = new View(getContext());
        ad.setContentDescription("InMobi banner " + placementId);
        ad.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAdClicked(this, new HashMap<>());
            }
        });
        ad.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdImpression(InMobiBanner.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        addView(ad, new LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density)));
    }
}
