// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.sdk;

public final class AppLovinAdSize {
    /**
     * No width or height here, unlike AppLovin's sizes.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize LEADER = new AppLovinAdSize();
    public static final AppLovinAdSize MREC = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
