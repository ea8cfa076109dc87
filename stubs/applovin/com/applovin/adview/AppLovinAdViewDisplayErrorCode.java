// Stand-in for the AppLovin ad SDK (com.applovin): only what the AppLovin banner adapter calls.
package com.applovin.adview;

/**
 * This enum has no constants here, unlike the AppLovin SDK's.
 */
public enum AppLovinAdViewDisplayErrorCode {
}
