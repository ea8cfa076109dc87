/*
 * Wraps the Google Mobile Ads interstitial API behind the mediation InterstitialAdapter contract.
 * onLoad asks AdRequestResolver for a request, then InterstitialAd.load reports back through the
 * nested LoadListener. That listener stores the ad in loadedAd and notifies the mediation layer,
 * optionally after estimating eCPM on a main-thread coroutine. onShowed attaches a
 * FullScreenContentCallback that forwards click, dismiss, show-failure, impression and shown
 * events, then shows the ad. isReady reports whether loadedAd is set, and onDestroy clears it and
 * cancels any coroutine scope held.
 */
package com.drabenex.xmediator.mediation.google_ads.admob

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * mainScope may be injected, and it is replaced in onAdLoaded when reported eCPM is used;
 * onDestroy cancels whichever scope is held at that time.
 */
class GoogleAdsInterstitialAdapter(
    private val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val adRequestResolver: AdRequestResolver,
    private var mainScope: CoroutineScope? = null,
    private val ecpmCalculator: EcpmCalculator
) : InterstitialAdapter() {

    /**
     * Set only by LoadListener.onAdLoaded and cleared only by onDestroy; isReady and onShowed both
     * depend on whether it is non-null.
     */
    private var loadedAd: InterstitialAd? = null

    override fun onLoad() {
        logger.debug { "Adapter load() called" }

        // The resolver answers asynchronously; on an error result the network load is never
        // attempted and the resolver's error goes straight to notifyOnFailedToLoadOrLog.
        adRequestResolver.resolve { result ->
            when (result) {
                is Either.Success -> InterstitialAd.load(
                    applicationContext,
                    loadParams.adunitId,
                    result.value,
                    LoadListener(this)
                )
                is Either.Error -> notifyOnFailedToLoadOrLog(result.error, logger)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }
        // The callback is assigned before show() is called below, so events from the start of
        // presentation reach the mediation layer.
        loadedAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    logger.debug { "onAdClicked" }
                    notifyOnClickedOrLog(logger)
                }

                override fun onAdDismissedFullScreenContent() {
                    logger.debug { "onAdDismissedFullScreenContent" }
                    notifyOnDismissedOrLog(logger)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    logger.error { adError.buildOnAdFailedToShowFullScreenContentMessage() }
                    notifyOnFailedToShowOrLog(
                        AdapterShowError.ShowFailed(adapterCode = adError.code),
                        logger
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
        }

        // If no ad was loaded, both this call and the callback setup are skipped, so no show
        // events are sent.
        loadedAd?.show(activity)
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        // Dropping the reference makes isReady return false from here on, and cancelling the scope
        // stops a pending eCPM estimate from notifying after destroy.
        loadedAd = null
        mainScope?.cancel()
    }

    override fun isReady(): Boolean {
        // also only logs the computed value; the Boolean returned is unchanged.
        return (loadedAd != null).also {
            logger.debug { "Adapter isReady() called - Result: $it" }
        }
    }

    /**
     * Nested inside the adapter, so it can read and write the adapter's private fields such as
     * loadedAd, logger and mainScope.
     */
    private class LoadListener(
        private val adapter: GoogleAdsInterstitialAdapter,
    ) : InterstitialAdLoadCallback() {

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            adapter.loadedAd = interstitialAd
            adapter.logger.info {
                interstitialAd.responseInfo.buildOnAdLoadedMessage()
            }
            // With useReportedEcpm false, loaded is reported at once with only the response info;
            // otherwise the loaded notice waits until an eCPM has been estimated.
            if (!adapter.loadParams.useReportedEcpm) {
                notifyOnLoadedOrLog(
                    responseInfo = interstitialAd.responseInfo,
                    logger = adapter.logger,
                )
            } else {
                // The scope is stored on the adapter so onDestroy can cancel the suspended
                // calculation.
                adapter.mainScope = CoroutineScope(Dispatchers.Main)
                adapter.mainScope?.launch {
                    val ecpm = adapter.ecpmCalculator.calculateEcpmOf(interstitialAd)
                    // A null estimate turns a successful network load into a RequestFailed load
                    // error with adapter code 100002.
                    if (ecpm != null) {
                        notifyOnLoadedOrLog(
                            ecpm = ecpm.value,
                            responseInfo = interstitialAd.responseInfo,
                            logger = adapter.logger
                        )
                    } else {
                        notifyOnFailedToLoadOrLog(
                            AdapterLoadError.RequestFailed(
                                adapterCode = 100002,
                                reason = "Could not estimate ecpm for ad."
                            ),
                            adapter.logger
                        )
                    }
                }
            }
        }

        /**
         * The network's error code and message are passed through unchanged as a RequestFailed
         * load error.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            adapter.logger.info {
                error.buildAdFailedToLoadMessage(
                    adapter.loadParams
                )
            }
            notifyOnFailedToLoadOrLog(
                AdapterLoadError.RequestFailed(adapterCode = error.code, reason = error.message),
                adapter.logger
            )
        }
    }
}
