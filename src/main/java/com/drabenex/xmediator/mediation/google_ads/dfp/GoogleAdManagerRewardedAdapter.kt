/*
 * Wraps Google Ad Manager rewarded ads behind the mediation RewardedAdapter contract. onLoad
 * builds an AdManagerAdRequest from the load parameters and calls RewardedAd.load. On success the
 * ad is stored in rewardedAd; on failure an AdapterLoadError is reported. isReady checks whether
 * an ad is held, onShowed attaches full-screen callbacks and a reward listener before showing it,
 * and onDestroy drops the reference. Every SDK callback is logged and then forwarded through the
 * notify...OrLog helpers.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.addConsent
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnEarnRewardOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.lang.ref.WeakReference

internal class GoogleAdManagerRewardedAdapter(
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val activityWeakReference: WeakReference<Activity>,
) :
    RewardedAdapter() {

    /**
     * Null until a load succeeds and again after onDestroy. isReady and onShowed both read it, so
     * it is the only loaded state the adapter keeps.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onLoad() {
        logger.debug { "Adapter load() called" }
        // The request carries custom targeting and the mediation name as request agent. Consent is
        // added using the weak activity reference together with the consent parameters.
        val request = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
            .addConsent(activityWeakReference, loadParams.consent)
            .build()


        // Loading uses the application context, while showing uses the Activity passed to
        // onShowed.
        RewardedAd.load(applicationContext, loadParams.adunitId, request, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The qualified this is required because the callback parameter shadows the field
                // of the same name.
                this@GoogleAdManagerRewardedAdapter.rewardedAd = rewardedAd
                logger.info { buildOnAdLoadedMessage(rewardedAd.responseInfo) }
                notifyOnLoadedOrLog(rewardedAd.responseInfo, logger)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.info { buildAdFailedToLoadMessage(adError, loadParams) }
                // The SDK's error code and message are carried into RequestFailed. rewardedAd is
                // left untouched, so isReady keeps whatever value it had before.
                notifyOnFailedToLoadOrLog(
                    AdapterLoadError.RequestFailed(
                        adapterCode = adError.code,
                        reason = adError.message
                    ), logger
                )
            }
        })
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }

        // The callback is attached before show so that events from the start of the presentation
        // reach it. If no ad is held, both this assignment and the show call are skipped and
        // nothing is notified.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
                notifyOnFailedToShowOrLog(
                    AdapterShowError.ShowFailed(adError.code), logger
                )
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                notifyOnShowedOrLog(logger)
            }
        }

        // The reward listener is separate from the full-screen callback, so reward and dismissal
        // are reported independently.
        rewardedAd?.show(activity, createRewardListener())
    }

    /**
     * The RewardItem is ignored, so reward amount and type are not forwarded.
     */
    private fun createRewardListener(): OnUserEarnedRewardListener = OnUserEarnedRewardListener { _ ->
        logger.debug { "onUserEarnedReward" }
        notifyOnEarnRewardOrLog(logger)
    }

    /**
     * Readiness only reflects whether an ad reference is held. Showing does not clear it; only
     * onDestroy does.
     */
    override fun isReady(): Boolean {
        logger.debug { "Adapter isReady() called - Result ${rewardedAd != null}" }
        return rewardedAd != null
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        // After this, isReady returns false and later onShowed calls do nothing.
        rewardedAd = null
    }
}
