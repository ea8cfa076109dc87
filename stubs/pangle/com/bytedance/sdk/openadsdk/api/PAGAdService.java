// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in's own service behind the public classes: the initialised app and the ads it fills.
 * Pangle ids are numbers; an ad is filled once the SDK is initialised and asked for a numeric slot id.
 * Each fill carries a bid price by ad format, read from the ad's media extra info under "price".
 */
public final class PAGAdService {
    public static final int ERROR_NOT_INITIALISED = 40001;
    public static final int ERROR_INVALID_SLOT = 40006;
    public static final int ERROR_INVALID_APP_ID = 40011;

    public static final double BANNER_PRICE = 0.8;
    public static final double INTERSTITIAL_PRICE = 4.5;
    public static final double REWARDED_PRICE = 9.0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;
    private static String appId;

    private PAGAdService() {
    }

    public static boolean isId(String id) {
        return id != null && id.matches("[0-9]+");
    }

    public static synchronized void initialised(Context context, String appId) {
        PAGAdService.context = context.getApplicationContext();
        PAGAdService.appId = appId;
    }

    public static synchronized boolean isInitialised() {
        return appId != null;
    }

    public static synchronized Context context() {
        return context;
    }

    /** Why a request for [slotId] can't be filled, or 0 when it can. */
    public static int loadError(String slotId) {
        if (!isInitialised()) {
            return ERROR_NOT_INITIALISED;
        }
        return isId(slotId) ? 0 : ERROR_INVALID_SLOT;
    }

    public static String message(int error) {
        switch (error) {
            case ERROR_NOT_INITIALISED:
                return "SDK not initialised";
            case ERROR_INVALID_SLOT:
                return "slot id is not a Pangle id";
            default:
                return "app id is not a Pangle id";
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
