// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * A fullscreen ad of a placement: loads once the SDK is initialised, plays through once (display,
 * impression, click, rewards unlocked, dismissal). The listener hears on the main thread.
 */
public final class InMobiInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        InMobiAdRequestStatus status = InMobiAdRequestStatus.check(placementId);
        ready = status == null;
        main.post(() -> {
            if (status == null) {
                AdMetaInfo info = new AdMetaInfo();
                listener.onAdFetchSuccessful(this, info);
                listener.onAdLoadSucceeded(this, info);
            } else {
                listener.onAdLoadFailed(this, status);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        main.post(() -> {
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("placementId", placementId);
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this, new AdMetaInfo());
            listener.onAdImpression(this);
            listener.onAdClicked(this, new HashMap<>());
            listener.onRewardsUnlocked(this, rewards);
            listener.onAdDismissed(this);
        });
    }
}
