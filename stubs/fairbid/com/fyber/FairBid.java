// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.fyber.fairbid.ads.FairBidListener;

/**
 * Configures and starts the SDK for an app id (FairBid app ids are numbers); ads are requested only
 * once it started.
 */
public final class FairBid {
    private static volatile String startedAppId;

    private final String appId;
    private boolean logs;
    private boolean advertisingId = true;
    private boolean child;
    private boolean autoRequesting = true;
    private FairBidListener listener;

    private FairBid(String appId) {
        this.appId = appId;
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public static boolean assertStarted() {
        return startedAppId != null;
    }

    /**
     * Does nothing in this stub; the real FairBid.showTestSuite opens the SDK's test suite screen.
     */
    public static void showTestSuite(Activity activity) {
    }

    public FairBid enableLogs() {
        logs = true;
        return this;
    }

    public FairBid disableAdvertisingId() {
        advertisingId = false;
        return this;
    }

    public FairBid setUserAChild(boolean isChild) {
        child = isChild;
        return this;
    }

    public FairBid disableAutoRequesting() {
        autoRequesting = false;
        return this;
    }

    public FairBid withFairBidListener(FairBidListener fairBidListener) {
        listener = fairBidListener;
        return this;
    }

    public void start(Activity activity) {
        boolean valid = activity != null && appId != null && appId.matches("[0-9]+");
        if (valid) {
            startedAppId = appId;
        }
        FairBidListener notified = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (notified == null) {
                return;
            }
            if (valid) {
                notified.mediationStarted();
            } else {
                notified.mediationFailedToStart("invalid app id: " + appId, 1);
            }
        });
    }
}
