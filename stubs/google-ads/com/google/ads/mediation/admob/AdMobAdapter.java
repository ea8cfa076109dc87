// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads): only what the Google adapters call.
package com.google.ads.mediation.admob;

/** The AdMob network: its extras bundle in an ad request carries the consent flags (npa, rdp). */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
