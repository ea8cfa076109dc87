// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

/**
 * A fullscreen ad of a unit (unit ids are numbers): it loads, from a bid token when there is one,
 * and plays once. Subclasses tell their listener; it hears on the main thread.
 */
public abstract class UnitAd<L> {
    private final Handler main = new Handler(Looper.getMainLooper());
    protected final MBridgeIds ids;
    private L listener;
    private boolean ready;

    protected UnitAd(String unitId) {
        ids = new MBridgeIds(unitId);
    }

    protected final void listen(L listener) {
        this.listener = listener;
    }

    protected abstract void onLoaded(L listener);

    protected abstract void onLoadFailed(L listener, String errorMsg);

    protected abstract void onPlayed(L listener);

    protected abstract void onShowFailed(L listener, String errorMsg);

    protected final void request(boolean bidding, String token) {
        String error = null;
        if (ids.getUnitId() == null || !ids.getUnitId().matches("[0-9]+")) {
            error = "errorCode: 3 errorMessage: no unit " + ids.getUnitId() + " errorMsg is EXCEPTION_UNIT_NOT_FOUND";
        } else if (bidding && (token == null || token.trim().isEmpty())) {
            error = "errorCode: 5 errorMessage: no bid token errorMsg is EXCEPTION_BID_TOKEN_EMPTY";
        }
        String failure = error;
        ready = failure == null;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (failure == null) {
                onLoaded(listener);
            } else {
                onLoadFailed(listener, failure);
            }
        });
    }

    protected final boolean ready() {
        return ready;
    }

    protected final void play() {
        boolean played = ready;
        ready = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (played) {
                onPlayed(listener);
            } else {
                onShowFailed(listener, "no ad ready for unit " + ids.getUnitId());
            }
        });
    }
}
