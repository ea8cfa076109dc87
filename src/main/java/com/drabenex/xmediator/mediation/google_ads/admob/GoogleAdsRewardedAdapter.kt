/*
 * Puts the Google Mobile Ads rewarded format behind the mediator's RewardedAdapter contract.
 * onLoad asks AdRequestResolver for an ad request and then loads a RewardedAd, whose result
 * arrives in LoadListener. A loaded ad is kept in rewardedAd, which isReady and onShowed read.
 * When reported eCPM is enabled, the loaded notification waits for an eCPM computed in a coroutine
 * on the main dispatcher. During display, PresentListener and a reward listener forward each SDK
 * event to the mediator's notify helpers, and onDestroy drops the ad and cancels that coroutine
 * scope.
 */
package com.drabenex.xmediator.mediation.google_ads.admob

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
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
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * mainScope is assigned a new scope on each load that uses reported eCPM, so onDestroy cancels
 * whichever scope was stored last.
 */
internal class GoogleAdsRewardedAdapter(
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val adRequestResolver: AdRequestResolver,
    private var mainScope: CoroutineScope? = null,
    private val ecpmCalculator: EcpmCalculator
) : RewardedAdapter() {

    /**
     * Null until LoadListener.onAdLoaded stores the SDK ad, and null again after onDestroy;
     * isReady and onShowed both depend on it.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The content callback is attached before show so that showed, impression and show-failure
        // events reach PresentListener; if no ad is held, both safe calls are skipped and no event
        // is sent.
        rewardedAd?.fullScreenContentCallback = PresentListener(this)
        rewardedAd?.show(activity, createRewardListener())
    }

    private fun createRewardListener() = OnUserEarnedRewardListener { rewardItem ->
        onRewardEarned(this@GoogleAdsRewardedAdapter, rewardItem)
    }

    /**
     * The reward's amount and type are only received here and not passed on; the mediator is told
     * only that a reward was earned.
     */
    private fun onRewardEarned(adapter: GoogleAdsRewardedAdapter, rewardItem: RewardItem) {
        logger.debug { "onUserEarnedReward" }
        adapter.notifyOnEarnRewardOrLog(adapter.logger)
    }

    /**
     * Readiness means only that an ad object is held, so it stays true after showing until
     * onDestroy clears it.
     */
    override fun isReady() = (rewardedAd != null).also {
        logger.debug {
            "Adapter isReady() called - Result $it"
        }
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        rewardedAd = null
        // Cancelling the scope targets a pending eCPM computation started in onAdLoaded.
        mainScope?.cancel()
    }

    override fun onLoad() {
        logger.debug { "Adapter load() called" }
        // The resolver yields either a built request or an error; on error the SDK is never called
        // and the error is reported as a load failure.
        adRequestResolver.resolve {
            when (it) {
                is Either.Success ->
                    RewardedAd.load(
                        applicationContext,
                        loadParams.adunitId,
                        it.value,
                        LoadListener(this)
                    )
                is Either.Error ->
                    notifyOnFailedToLoadOrLog(it.error, logger)
            }
        }
    }

    private class LoadListener(
        private val adapter: GoogleAdsRewardedAdapter
    ) : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            adapter.rewardedAd = rewardedAd
            adapter.logger.info { rewardedAd.responseInfo.buildOnAdLoadedMessage() }

            // Without reported eCPM, loaded is sent at once with the response info; otherwise it
            // is deferred until the eCPM is known.
            if (adapter.loadParams.useReportedEcpm.not()) {
                adapter.notifyOnLoadedOrLog(rewardedAd.responseInfo, adapter.logger)
            } else {
                // A fresh main-thread scope is created here so that calculateEcpmOf can suspend
                // and onDestroy can cancel it.
                adapter.mainScope = CoroutineScope(Dispatchers.Main)
                adapter.mainScope?.launch {
                    val ecpm = adapter.ecpmCalculator.calculateEcpmOf(rewardedAd)
                    // A null eCPM turns the SDK's successful load into a reported load failure,
                    // although rewardedAd was already stored above, so isReady still reports true.
                    if (ecpm != null) {
                        adapter.notifyOnLoadedOrLog(rewardedAd.responseInfo, adapter.logger, ecpm.value)
                    } else {
                        adapter.notifyOnFailedToLoadOrLog(
                            AdapterLoadError.RequestFailed(
                                100002,
                                message = "Could not estimate ecpm for ad."
                            ),
                            adapter.logger
                        )
                    }
                }
            }
        }

        /**
         * The SDK error code and message are copied unchanged into RequestFailed, so the mediator
         * sees the network's own code.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            adapter.logger.info { adError.buildAdFailedToLoadMessage(adapter.loadParams) }
            adapter.notifyOnFailedToLoadOrLog(
                AdapterLoadError.RequestFailed(
                    adError.code,
                    message = adError.message
                ),
                adapter.logger
            )
        }
    }

    private class PresentListener(
        private val adapter: GoogleAdsRewardedAdapter
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            adapter.logger.debug { "onAdClicked" }
            adapter.notifyOnClickedOrLog(adapter.logger)
        }

        override fun onAdDismissedFullScreenContent() {
            adapter.logger.debug { "onAdDismissedFullScreenContent" }
            adapter.notifyOnDismissedOrLog(adapter.logger)
        }

        /**
         * Only the error code is passed to ShowFailed; the full description goes only to the error
         * log.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            adapter.logger.error { adError.buildOnAdFailedToShowFullScreenContentMessage() }
            adapter.notifyOnFailedToShowOrLog(
                AdapterShowError.ShowFailed(adError.code),
                adapter.logger
            )
        }

        override fun onAdImpression() {
            adapter.logger.debug { "onAdImpression" }
            adapter.notifyOnNetworkImpressionOrLog(adapter.logger)
        }

        override fun onAdShowedFullScreenContent() {
            adapter.logger.debug { "onAdShowedFullScreenContent" }
            adapter.notifyOnShowedOrLog(adapter.logger)
        }
    }
}
