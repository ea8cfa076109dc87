/*
 * Wraps a Google Ad Manager interstitial in the mediation core's InterstitialAdapter contract.
 * onLoad builds an AdManagerAdRequest from the load params and hands it to the SDK. The SDK's load
 * callback either stores the ad and reports success, or reports a RequestFailed error. The stored
 * ad is the only mutable state: isReady checks it, onShowed attaches the full-screen callback and
 * shows it, and onDestroy clears it. So a load must succeed before show has any effect. Every SDK
 * event is forwarded through a notify...OrLog helper together with the logger.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.addConsent
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdFailedToShowFullScreenContentMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference

/**
 * The weak activity reference is read only while building the request, where it is passed to
 * addConsent along with the consent params.
 */
internal class GoogleAdManagerInterstitialAdapter(
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    val logger: GoogleLogger,
    private val activityWeakReference: WeakReference<Activity>
) : InterstitialAdapter() {

    /**
     * Stays null until onAdLoaded assigns it and returns to null in onDestroy, so isReady is false
     * both before a load and after destroy.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        logger.debug { "Adapter load() called" }
        // Custom targeting, the mediation name as request agent, and consent are applied before
        // build(), so the request already carries all of them when load is called.
        val adRequest = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
            .addConsent(activityWeakReference, loadParams.consent)
            .build()

        AdManagerInterstitialAd.load(
            applicationContext,
            loadParams.adunitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    logger.info { buildAdFailedToLoadMessage(error, loadParams) }
                    // Only the SDK error's code and message are copied into RequestFailed; the
                    // second argument is passed as null.
                    this@GoogleAdManagerInterstitialAdapter.notifyOnFailedToLoadOrLog(
                        AdapterLoadError.RequestFailed(error.code, null, error.message),
                        logger
                    )
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The explicit receiver is needed because the callback parameter shadows the
                    // field. Without it the ad would never be stored and isReady would stay false.
                    this@GoogleAdManagerInterstitialAdapter.interstitialAd = interstitialAd
                    logger.info { buildOnAdLoadedMessage(interstitialAd.responseInfo) }
                    this@GoogleAdManagerInterstitialAdapter.notifyOnLoadedOrLog(
                        interstitialAd.responseInfo,
                        logger
                    )
                }
            }
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The callback is attached before show so that showed, impression and click events reach
        // it. If no ad is loaded, both safe calls skip and nothing is notified.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logger.debug { "onAdClicked" }
                this@GoogleAdManagerInterstitialAdapter.notifyOnClickedOrLog(logger)
            }

            override fun onAdDismissedFullScreenContent() {
                logger.debug { "onAdDismissedFullScreenContent" }
                this@GoogleAdManagerInterstitialAdapter.notifyOnDismissedOrLog(logger)
            }

            // Only the numeric AdError code is carried into ShowFailed; the full error is written
            // to the log at error level.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                logger.error { buildOnAdFailedToShowFullScreenContentMessage(adError) }
                this@GoogleAdManagerInterstitialAdapter.notifyOnFailedToShowOrLog(
                    AdapterShowError.ShowFailed(adError.code),
                    logger
                )
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                this@GoogleAdManagerInterstitialAdapter.notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdShowedFullScreenContent() {
                logger.debug { "onAdShowedFullScreenContent" }
                this@GoogleAdManagerInterstitialAdapter.notifyOnShowedOrLog(logger)
            }
        }
        // The activity passed by the caller is used here, not the weakly held one.
        interstitialAd?.show(activity)
    }

    /**
     * Readiness depends only on a loaded ad being held, not on whether it has already been shown;
     * also logs the result without changing the returned value.
     */
    override fun isReady(): Boolean = (interstitialAd != null).also {
        logger.debug { "Adapter isReady() called - Result: $it" }
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        // After this, a later onShowed does nothing until a new load succeeds.
        interstitialAd = null
    }
}
