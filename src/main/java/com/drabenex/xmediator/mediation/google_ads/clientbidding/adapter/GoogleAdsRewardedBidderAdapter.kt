/*
 * Adapts a prebid Google RewardedAd, held in GoogleAdsRewardedBiddableAd, to RewardedAdapter.
 * onLoad() checks only the placement's cache entry, reports loaded, and then removes that entry so
 * the bid is used once. onShowed() attaches the SDK's full-screen callbacks and a reward listener
 * to the held RewardedAd and then shows it, turning each SDK event into a debug or error log line
 * plus a call to a notify helper. onDestroy() detaches the callback and drops the ad, which also
 * makes isReady false.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding.adapter

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.clientbidding.GoogleAdsRewardedBiddableAd
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd

internal class GoogleAdsRewardedBidderAdapter(
    private val placementId: String,
    private val subNetworkName: String?,
    private val biddableAd: GoogleAdsRewardedBiddableAd,
    private val logger: GoogleLogger,
    private val cache: GoogleAdsCache<BidderAdapterResponse>?,
) : RewardedAdapter() {

    /**
     * Readiness means only that the RewardedAd reference is still held, and onDestroy clears it.
     */
    override val isReady: Boolean
        get() = biddableAd.rewardedAd != null

    override fun onDestroy() {
        // The callback is detached first so that SDK events for this ad no longer reach the
        // adapter after destroy.
        biddableAd.rewardedAd?.setFullScreenContentCallback(null)
        biddableAd.rewardedAd = null
    }

    private fun handleUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem) {
        logger.debug { "onUserEarnedReward" }
        notifyOnEarnRewardOrLog(logger = logger)
    }

    /**
     * A new OnUserEarnedRewardListener is built on each show and handed to RewardedAd.show, which
     * routes earned rewards to handleUserEarnedReward.
     */
    private fun createRewardListener() = OnUserEarnedRewardListener { reward ->
        handleUserEarnedReward(reward)
    }

    override fun onLoad() {
        // The rule matches the interstitial adapter: with no cache the bid is accepted, while a
        // missing entry means it was already taken, and the load fails with ALREADY_USED.
        if (cache?.get(placementId) != null || cache == null) {
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = subNetworkName
                )
            )
        } else {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_USED"
                )
            )
            return
        }

        // The ALREADY_USED branch returns before this line, so removal happens only after onLoaded
        // has been reported.
        cache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        // The callback is set at show time rather than at load, so each show replaces it. If
        // rewardedAd is null, both this assignment and the show call are skipped.
        biddableAd.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger = logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger = logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { adError.buildOnAdFailedToShowFullScreenContentMessage() }
                // The SDK's numeric error code is passed through as adapterCode, so the show
                // failure keeps the network's own reason.
                notifyOnFailedToShowOrLog(
                    showError = AdapterShowError.ShowFailed(adapterCode = adError.code),
                    logger = logger
                )
            }

            // The impression is forwarded separately from onAdShowedFullScreenContent, which
            // reports the showed event.
            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger = logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                notifyOnShowedOrLog(logger = logger)
            }
        }

        biddableAd.rewardedAd?.show(activity, createRewardListener())
    }
}
