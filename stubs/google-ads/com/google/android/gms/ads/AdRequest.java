// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final String requestAgent;
    private final String adString;
    /**
     * These values have no getter in this stub, unlike the SDK's AdRequest, which returns extras
     * through getNetworkExtrasBundle.
     */
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(String requestAgent, String adString, Map<Class<?>, Bundle> networkExtras) {
        this.requestAgent = requestAgent;
        this.adString = adString;
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(networkExtras));
    }

    public static class Builder {
        private String requestAgent;
        private String adString;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder setRequestAgent(String agent) {
            requestAgent = agent;
            return this;
        }

        public Builder setAdString(String string) {
            adString = string;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(requestAgent, adString, networkExtras);
        }
    }
}
