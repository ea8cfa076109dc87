/*
 * Connects a Chartboost rewarded ad to the mediation's RewardedAdapter contract. onLoad builds a
 * new Rewarded from the location and mediation values in loadParams, then asks it to cache. The
 * SDK reports back through rewardedCallback, which sends load results to loadListener, show,
 * click, impression and dismiss events to showListener, and rewards to rewardListener. onShowed
 * plays the ad only once it is cached, and onDestroy drops the ad object. Every listener call is
 * null-safe, so an event that arrives while no listener is set is only logged.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal class ChartboostRewardedAdapter(private val loadParams: ChartboostLoadParams) : RewardedAdapter() {

    private var chartboostRewarded: Rewarded? = null

    override fun isReady(): Boolean {
        // Ready only when an ad object exists and the SDK reports it cached, so this is false
        // before onLoad and after onDestroy.
        return chartboostRewarded?.isCached ?: false
    }

    private val rewardedCallback: RewardedCallback = object : RewardedCallback {

        override fun onRewardEarned(event: RewardEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onRewardEarned" }
            rewardListener?.onEarnReward()
        }

        override fun onAdRequestedToShow(event: ShowEvent) {}

        // A null error means the cache succeeded; otherwise the SDK error code's name is passed on
        // as a RequestFailed load error.
        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdLoaded" }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToLoad: with code ${error.code.name} -> ${error.exception?.message}" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.code.name))
            }
        }

        // A null error means the ad was shown; otherwise the SDK code name becomes a ShowFailed
        // error for the show listener.
        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdShown" }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
            }
        }

        // Clicks are logged either way but reach the show listener only when the SDK reports no
        // click error.
        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            XMediatorLogger.debug(Category.chartboost) { "onAdClicked" }
            if (error == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdDismiss(event: DismissEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onAdDismiss" }
            showListener?.onDismissed()
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.chartboost) { "onLoad" }
        // Each load creates a fresh Rewarded that replaces any earlier one, and all of them share
        // the same rewardedCallback.
        chartboostRewarded = Rewarded(loadParams.adLocation, rewardedCallback, loadParams.mediation)

        chartboostRewarded?.cache()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.chartboost) { "onShowed" }
        // If the ad is not cached yet, this returns without showing anything and without calling
        // any listener.
        if (chartboostRewarded?.isCached == true) {
            chartboostRewarded?.show()
        }
    }

    override fun onDestroy() {
        // From here on, isReady returns false and onShowed does nothing until onLoad creates a new
        // ad.
        chartboostRewarded = null
        XMediatorLogger.debug(Category.chartboost) { "onDestroy" }
    }
}
