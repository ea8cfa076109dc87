/*
 * Adapts an InMobi interstitial placement to the mediation layer's rewarded-ad contract. onLoad
 * builds a fresh InMobiInterstitial for the placement id with the shared listener and starts
 * loading, and the listener later reports success or failure to loadListener. onShowed shows only
 * when the interstitial reports ready; display, click, impression, dismiss and reward events then
 * flow to showListener and rewardListener. onDestroy drops the reference, so isReady turns false.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiFullscreenAdapter(
    private val applicationContext: Context,
    internal val inMobiLoadParams: InMobiLoadParams,
) : RewardedAdapter() {

    /**
     * Null before the first onLoad and again after onDestroy; each onLoad replaces it with a new
     * instance.
     */
    private var inMobiInterstitial: InMobiInterstitial? = null

    /**
     * Returns false while no interstitial exists, so callers see not-ready both before loading and
     * after destroy.
     */
    override fun isReady(): Boolean = inMobiInterstitial?.isReady ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.inMobi, InMobiFullscreenAdapterOnLoadClosure)
        // The listener property is set during construction, so it is already non-null when onLoad
        // runs.
        inMobiInterstitial = InMobiInterstitial(applicationContext, inMobiLoadParams.placementId, interstitialAdEventListener)
        // The load outcome comes back through onAdLoadSucceeded or onAdLoadFailed, not from this
        // call.
        inMobiInterstitial?.load()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.inMobi, InMobiFullscreenAdapterOnShowedClosure)
        // When the ad is not ready, nothing is shown and no showListener callback is fired from
        // here.
        if (inMobiInterstitial?.isReady == true) {
            inMobiInterstitial?.show()
        }
    }

    override fun onDestroy() {
        inMobiInterstitial = null
        XMediatorLogger.debug(Category.inMobi, InMobiFullscreenAdapterOnDestroyClosure)
    }

    /**
     * One listener object serves every interstitial this adapter creates, and each log line tags
     * events with the placement id.
     */
    private val interstitialAdEventListener: InterstitialAdEventListener =
        object : InterstitialAdEventListener() {
            override fun onAdClicked(ad: InMobiInterstitial, params: Map<Any, Any>?) {
                XMediatorLogger.debug(Category.inMobi) { "onAdClicked placementId:${inMobiLoadParams.placementId}" }
                showListener?.onClicked()
            }

            override fun onAdDismissed(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onAdDismiss placementId:${inMobiLoadParams.placementId}" }
                showListener?.onDismissed()
            }

            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdLoaded placementId:${inMobiLoadParams.placementId}" }
                loadListener?.onLoaded()
            }

            // Logged as a warning, unlike the fetch and payload failures below, because this
            // callback is what fails the load.
            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
                XMediatorLogger.warning(Category.inMobi) { "onFailedToLoad placementId:${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}" }
                // The numeric status code becomes errorName through toString, so code 5 is
                // reported as "5", with the SDK message as reason.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        errorName = status.statusCode.toString(),
                        reason = status.message)
                )
            }

            override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdShown placementId:${inMobiLoadParams.placementId}" }
                showListener?.onShowed()
            }

            override fun onAdDisplayFailed(ad: InMobiInterstitial) {
                XMediatorLogger.warning(Category.inMobi) { "onFailedToShow placementId:${inMobiLoadParams.placementId}" }
                // No InMobi status is available here, so the error carries no code or message.
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed()
                )
            }

            override fun onAdImpression(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
                showListener?.onNetworkImpression()
            }

            // The reward params map is ignored; only the fact of earning is forwarded.
            override fun onRewardsUnlocked(ad: InMobiInterstitial, params: MutableMap<Any, Any>?) {
                XMediatorLogger.debug(Category.inMobi) { "onRewardEarned placementId:${inMobiLoadParams.placementId}" }
                rewardListener?.onEarnReward()
            }

            // This callback and the ones after it only log; none of them reaches any listener.
            override fun onAdFetchSuccessful(ad: InMobiInterstitial, params: AdMetaInfo) {
                XMediatorLogger.debug(Category.inMobi) { "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onRequestPayloadCreated(payload: ByteArray?) {
                XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
                XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}" }
            }

            // A fetch failure is logged at debug level only; loadListener hears of failure only
            // through onAdLoadFailed.
            override fun onAdFetchFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
                XMediatorLogger.debug(Category.inMobi) { "onAdFetchFailed placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onAdWillDisplay(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onAdWillDisplay placementId:${inMobiLoadParams.placementId}" }
            }

            override fun onUserLeftApplication(ad: InMobiInterstitial) {
                XMediatorLogger.debug(Category.inMobi) { "onUserLeftApplication placementId:${inMobiLoadParams.placementId}" }
            }
        }
}
