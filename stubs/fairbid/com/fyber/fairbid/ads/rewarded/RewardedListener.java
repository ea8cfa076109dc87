// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/** The interstitial events, and whether the user earned the reward once the ad completed. */
public interface RewardedListener extends InterstitialListener {
    void onCompletion(String placementId, boolean userRewarded);
}
