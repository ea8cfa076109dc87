/*
 * Wraps the Facebook ads SDK rewarded video ad behind the mediation RewardedAdapter contract.
 * onLoad creates the ad and starts a load whose config attaches one RewardedListener. That
 * listener forwards SDK callbacks to the inherited load, show and reward listeners. isReady,
 * onShowed and onDestroy all use the lateinit ad, so they must be called after onLoad.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

internal class FacebookRewardedAdapter(
    private val applicationContext: Context,
    private val loadParams: FacebookLoadParams
) : RewardedAdapter() {

    /**
     * Assigned only in onLoad; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var rewardedVideoAd: RewardedVideoAd

    /**
     * An ad that loaded but was invalidated afterwards counts as not ready.
     */
    override fun isReady(): Boolean = rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated

    override fun onLoad() {
        rewardedVideoAd = RewardedVideoAd(applicationContext, loadParams.placementId)
        rewardedVideoAd.buildLoadAdConfig(loadParams.payload).let { adConfig ->
            rewardedVideoAd.loadAd(adConfig)
        }
    }

    override fun onShowed(activity: Activity) {
        rewardedVideoAd.show()
    }

    override fun onDestroy() {
        rewardedVideoAd.destroy()
    }

    private fun RewardedVideoAd.buildLoadAdConfig(bidPayload: String?): RewardedVideoAd.RewardedVideoLoadAdConfig =
        buildLoadAdConfig()
            .withAdListener(RewardedListener())
            .apply {
                // A non-null payload makes this a bid load; a null payload leaves the config
                // without a bid.
                bidPayload?.let { withBid(bidPayload) }
            }
            .build()

    // A load is in progress while only the load listener is attached
    private fun isLoading(): Boolean = showListener == null && loadListener != null

    private inner class RewardedListener : RewardedVideoAdListener {
        override fun onAdLoaded(ad: Ad) {
            loadListener?.onLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            // One SDK error callback serves both phases, so the error code is routed by which
            // listeners the base class currently holds.
            if (isLoading())
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            else
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
        }

        override fun onAdClicked(ad: Ad) {
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad) {
            // The impression log, not the show() call, reports the ad as shown.
            showListener?.onShowed()
        }

        override fun onRewardedVideoClosed() {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoCompleted() {
            // The reward fires on video completion, separately from the close callback.
            rewardListener?.onEarnReward()
        }
    }
}
