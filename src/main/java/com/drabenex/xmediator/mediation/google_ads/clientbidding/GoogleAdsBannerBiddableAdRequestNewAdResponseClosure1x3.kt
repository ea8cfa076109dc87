/*
 * Receives the outcome of preparing an AdRequest and either passes the request into the banner
 * ad's load path or reports the failure straight to the waiting caller through the shared
 * continuation.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

// Loads the banner with the built request, or resumes the continuation with the request error.
internal class GoogleAdsBannerBiddableAdRequestNewAdResponseClosure1x3(private val bannerAd: GoogleAdsBannerBiddableAd,
                                      private val continuation: SafeContinuation<Pair<AdView?, AdapterLoadError>>
) : (Either<AdapterLoadError, AdRequest>) -> Unit {
    /**
     * On success this method does not touch the continuation itself.
     */
    override fun invoke(result: Either<AdapterLoadError, AdRequest>) {
        when (result) {
            is Either.Success -> bannerAd.loadAd(result.value)
            is Either.Error -> {
                // The pair's null AdView tells the caller that no banner came with this
                // AdapterLoadError.
                continuation.resume(null to result.error)
            }
        }
    }
}
