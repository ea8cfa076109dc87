// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    /** The zone id is not one the SDK can serve (zone ids are 16 hex digits). */
    public static final int INVALID_ZONE = -7;

    private AppLovinErrorCodes() {
    }
}
