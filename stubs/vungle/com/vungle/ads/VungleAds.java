// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/** Initialises for an app id of letters and digits; serves ads for placement ids of letters, digits, '-' and '_'. */
public final class VungleAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appId;

    private VungleAds() {
    }

    public static synchronized boolean isInitialized() {
        return appId != null;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        boolean valid = context != null && appId != null && appId.matches("[A-Za-z0-9]+");
        synchronized (VungleAds.class) {
            if (valid) {
                VungleAds.appId = appId;
            }
        }
        MAIN.post(() -> {
            if (valid) {
                listener.onSuccess();
            } else {
                listener.onError(new VungleError(VungleError.LoggableReason.INVALID_APP_ID, "app id " + appId));
            }
        });
    }

    /** A token for the mediation server's auction, naming this app and device request; null before initialisation. */
    public static String getBiddingToken(Context context) {
        String app;
        synchronized (VungleAds.class) {
            app = appId;
        }
        if (app == null || context == null) {
            return null;
        }
        String token = app + ":" + context.getPackageName() + ":" + UUID.randomUUID();
        return Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }

    static VungleError loadError(String placementId) {
        if (!isInitialized()) {
            return new VungleError(VungleError.LoggableReason.SDK_NOT_INITIALIZED, "SDK not initialised");
        }
        if (placementId == null || !placementId.matches("[A-Za-z0-9_-]+")) {
            return new VungleError(VungleError.LoggableReason.INVALID_PLACEMENT_ID, "placement id " + placementId);
        }
        return null;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
