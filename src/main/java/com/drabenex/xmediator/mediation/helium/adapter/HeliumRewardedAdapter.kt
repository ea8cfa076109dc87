/*
 * Adapts a Chartboost Mediation fullscreen ad, received through the params, to the XMediator
 * rewarded adapter contract. Loading makes no ad request: it only checks an optional placement
 * cache, so with caching on a cached entry backs one load and a later load fails. Showing first
 * installs a listener that forwards clicks, rewards, impressions and dismissal, then shows the ad
 * and reports shown or failed-to-show from the show result. Destroy invalidates the ad only when a
 * network-wide flag allows it.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.app.Activity
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.FullscreenParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.showFailed

internal class HeliumRewardedAdapter(params: FullscreenParams) : RewardedAdapter() {

    private val rewardedAd: ChartboostMediationFullscreenAd = params.ad
    private val placementId = params.placementId
    private val subNetworkName = params.subNetworkName
    private val tag = "Rewarded"
    /**
     * The getter rereads the flag on every access, so toggling it at runtime affects later calls.
     * Null means caching is off, and then onLoad always reports loaded.
     */
    private val cache get() = if (XMediatorHeliumMediationNetwork.cacheFullscreenEnabled) HeliumFullscreenCache else null

    override fun onLoad() {
        // With caching enabled, a missing entry means the ad for this placement was already consumed
        val currentCache = cache
        if (currentCache != null && currentCache.get(placementId) == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "ALREADY_USED"
                )
            )
            return
        }
        // Removing the entry consumes it: a second onLoad for the same placement finds nothing and
        // fails with ALREADY_USED.
        cache?.remove(placementId)

        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = subNetworkName))
    }

    /**
     * Readiness is reported unconditionally; no load or show state is tracked here.
     */
    override fun isReady(): Boolean = true

    override fun onShowed(activity: Activity) {
        // The listener is assigned before the show call, so callbacks raised during the show reach
        // this adapter.
        rewardedAd.listener = object : ChartboostMediationFullscreenAdListener {
            override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
                showListener?.onClicked()
            }

            override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {
                rewardListener?.onEarnReward()
            }

            override fun onAdClosed(
                ad: ChartboostMediationFullscreenAd,
                error: ChartboostMediationAdException?
            ) {
                // The close error is only logged, and only when it wraps a
                // chartboostMediationError; dismissal below is reported either way.
                if (error != null) {
                    error.chartboostMediationError?.let {
                        XMediatorLogger.warning(Category.helium) {
                            "$tag  onAdClosed with error: = code: ${it.code} message: ${it.message} cause: ${it.cause} resolution: ${it.resolution}"
                        }
                    }
                }
                showListener?.onDismissed()
            }

            // Expiry is only logged; no adapter listener is notified.
            override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag  onAdExpired" }
            }

            override fun onAdImpressionRecorded(
                ad: ChartboostMediationFullscreenAd
            ) {
                XMediatorLogger.debug(Category.helium) { "$tag  onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }
        }

        rewardedAd.showFullscreenAdFromJava(
            activity, object :
                ChartboostMediationFullscreenAdShowListener {
                override fun onAdShown(
                    result: ChartboostMediationAdShowResult
                ) {
                    val error = result.error
                    if (error != null) {
                        XMediatorLogger.warning(Category.helium) {
                            "$tag  onAdShown with error: = code: ${error.code} message: ${error.message} cause: ${error.cause} resolution: ${error.resolution}"
                        }
                        // When the failure callback yields a non-null value, the let returns out
                        // of onAdShown, so onShowed is not also reported after a failure.
                        showListener?.onFailedToShow(error.showFailed())?.let { return }
                    }
                    showListener?.onShowed()
                }
            })
    }

    override fun onDestroy() {
        // With the flag off, the ad object is left as is after destroy.
        if (XMediatorHeliumMediationNetwork.invalidateFullscreenAdEnabled) {
            rewardedAd.invalidate()
            XMediatorLogger.info(Category.helium) { "$tag  invalidate" }
        }
    }
}
