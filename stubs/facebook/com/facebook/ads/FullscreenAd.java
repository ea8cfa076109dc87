// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** A fullscreen ad of a placement: it loads when the placement id and bid are valid and shows once. */
abstract class FullscreenAd implements Ad {
    final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean loaded;
    private boolean invalidated;

    FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    @Override
    public void destroy() {
        invalidated = true;
    }

    void load(AdListener listener, String bid) {
        AdError error = AdError.check(placementId, bid);
        loaded = error == null;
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

    /** Whether the ad can play now; when it can't, the listener hears why. */
    boolean play(AdListener listener) {
        if (!loaded || invalidated) {
            main.post(() -> listener.onError(this, new AdError(AdError.NOT_LOADED)));
            return false;
        }
        invalidated = true;
        return true;
    }
}
