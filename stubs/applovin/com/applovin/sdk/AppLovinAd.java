// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();

    long getAdIdNumber();
}
