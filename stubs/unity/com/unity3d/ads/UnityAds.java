// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

/**
 * Initialises for a numeric game id; fills a load for a placement id of letters, digits, '-' and '_' once
 * initialised. A load's ad is kept under its placement and the object id of its options; a show plays it
 * through (start, click, completion) and uses it up.
 */
public final class UnityAds {
    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INVALID_ARGUMENT
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY,
        INVALID_ARGUMENT
    }

    /**
     * Only COMPLETED exists here, so a show never ends skipped; the Unity SDK's completion state
     * also has SKIPPED.
     */
    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static String gameId;
    private static boolean testMode;
    private static boolean debugMode;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        boolean valid = context != null && gameId != null && gameId.matches("[0-9]+");
        synchronized (UnityAds.class) {
            if (valid) {
                UnityAds.gameId = gameId;
                UnityAds.testMode = testMode;
            }
        }
        MAIN.post(() -> {
            if (valid) {
                listener.onInitializationComplete();
            } else {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id " + gameId);
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return gameId != null;
    }

    /**
     * The flag is kept but read nowhere here, whereas the Unity SDK uses debug mode for verbose
     * logging.
     */
    public static synchronized void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        UnityAdsLoadError error = null;
        if (!isInitialized()) {
            error = UnityAdsLoadError.INITIALIZE_FAILED;
        } else if (!validPlacement(placementId)) {
            error = UnityAdsLoadError.INVALID_ARGUMENT;
        } else {
            synchronized (UnityAds.class) {
                loaded.add(key(placementId, options.objectId));
            }
        }
        UnityAdsLoadError result = error;
        MAIN.post(() -> {
            if (result == null) {
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, result, result == UnityAdsLoadError.INITIALIZE_FAILED
                    ? "SDK not initialised" : "placement id " + placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        boolean ready;
        synchronized (UnityAds.class) {
            ready = loaded.remove(key(placementId, options.objectId));
        }
        if (!isInitialized()) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "SDK not initialised");
        } else if (activity == null || activity.isFinishing()) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "no activity to show in");
        } else if (!ready) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad loaded for " + placementId);
        } else {
            listener.onUnityAdsShowStart(placementId);
            // Every successful show reports a click with no user tap, unlike the Unity SDK, which
            // reports one only when the user taps the ad.
            listener.onUnityAdsShowClick(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        }
    }

    static boolean validPlacement(String placementId) {
        return placementId != null && placementId.matches("[A-Za-z0-9_-]+");
    }

    private static String key(String placementId, String objectId) {
        return placementId + "/" + (objectId == null ? "" : objectId);
    }
}
