// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import com.bytedance.sdk.openadsdk.api.PAGAdService;

public final class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    private PAGSdk() {
    }

    public static boolean isInitSuccess() {
        return PAGAdService.isInitialised();
    }

    /** Initialises for a numeric app id; the callback hears the outcome on the main thread. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        boolean valid = context != null && PAGAdService.isId(config.getAppId());
        if (valid) {
            PAGAdService.initialised(context, config.getAppId());
        }
        PAGAdService.post(() -> {
            if (valid) {
                callback.success();
            } else {
                callback.fail(PAGAdService.ERROR_INVALID_APP_ID, PAGAdService.message(PAGAdService.ERROR_INVALID_APP_ID));
            }
        });
    }
}
