// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
