/*
 * Passes an interstitial's full-screen lifecycle events from the Google SDK to the mediation
 * layer. Each override logs the event through the ad's logger and then calls the matching notify
 * helper on the ad.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToShowOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class GoogleAdsInterstitialBiddableAdShowCallbackClosure(
    private val ad: GoogleAdsInterstitialBiddableAd,
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        ad.logger.debug { "#onAdClicked" }
        ad.notifyOnClickedOrLog(ad.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        ad.logger.debug { "#onAdDismissedFullScreenContent" }
        ad.notifyOnDismissedOrLog(ad.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        ad.logger.error(GoogleAdsInterstitialBiddableAdShowCallbackOnAdFailedToShowFullScreenContentClosure1x1(adError))
        // Only the numeric code of the AdError is passed on, wrapped in ShowFailed. The message
        // reaches only the log line above.
        ad.notifyOnFailedToShowOrLog(AdapterShowError.ShowFailed(adError.code), ad.logger)
    }

    override fun onAdImpression() {
        ad.logger.debug { "#onAdImpression" }
        // The SDK impression maps to a network-impression notification, which is separate from the
        // showed notification sent when content opens.
        ad.notifyOnNetworkImpressionOrLog(ad.logger)
    }

    override fun onAdShowedFullScreenContent() {
        ad.logger.debug { "#onAdShowedFullScreenContent" }
        ad.notifyOnShowedOrLog(ad.logger)
    }
}
