// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.sdk;

/** The SDK instance of an application. */
public final class AppLovinSdk {
    /**
     * No instance can be had here, unlike AppLovin's getInstance.
     */
    private AppLovinSdk() {
    }
}
