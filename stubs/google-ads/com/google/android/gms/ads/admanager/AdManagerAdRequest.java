// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An Ad Manager request: an ad request with key-value targeting. */
public final class AdManagerAdRequest extends AdRequest {
    /**
     * No getter here; the SDK's AdManagerAdRequest returns these pairs as a Bundle from
     * getCustomTargeting.
     */
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(String requestAgent, Map<Class<?>, Bundle> networkExtras, Map<String, String> customTargeting) {
        super(requestAgent, null, networkExtras);
        this.customTargeting = Collections.unmodifiableMap(new HashMap<>(customTargeting));
    }

    public static final class Builder {
        private String requestAgent;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setRequestAgent(String agent) {
            requestAgent = agent;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(requestAgent, networkExtras, customTargeting);
        }
    }
}
