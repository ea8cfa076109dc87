// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/** A request for one ad: filled when the SDK is initialised and the request names a spot (spot ids are numbers). */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.attach(this);
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        InneractiveErrorCode error = null;
        if (!InneractiveAdManager.wasInitialized()) {
            error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
        } else if (request.getSpotId() == null || !request.getSpotId().matches("[0-9]+") || controllers.isEmpty()) {
            error = InneractiveErrorCode.INVALID_INPUT;
        }
        InneractiveErrorCode result = error;
        ready = result == null;
        main.post(() -> {
            if (destroyed || requestListener == null) {
                return;
            }
            if (result == null) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, result);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controllers.isEmpty() ? null : controllers.get(0);
    }

    void consume() {
        ready = false;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
