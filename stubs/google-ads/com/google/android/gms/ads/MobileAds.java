// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the SDK and, unless disabled, its mediation adapters; keeps the request configuration
 * every ad request is made with.
 */
public final class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile InitializationStatus initializationStatus;
    private static volatile boolean adapterInitializationDisabled;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * The context is ignored in this stub.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statuses = new LinkedHashMap<>();
        // The status map here is fixed to two entries; the real SDK lists each mediation adapter
        // found in the app.
        statuses.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY));
        statuses.put("com.google.ads.mediation.admob.AdMobAdapter",
            new AdapterStatus(adapterInitializationDisabled ? AdapterStatus.State.NOT_READY : AdapterStatus.State.READY));
        InitializationStatus status = new InitializationStatus(statuses);
        MAIN.post(() -> {
            initializationStatus = status;
            if (listener != null) {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static void disableMediationAdapterInitialization(Context context) {
        adapterInitializationDisabled = true;
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error = requestConfiguration.getTestDeviceIds().isEmpty()
            ? new AdInspectorError(0, "The ad inspector opens on test devices only")
            : null;
        MAIN.post(() -> listener.onAdInspectorClosed(error));
    }
}
