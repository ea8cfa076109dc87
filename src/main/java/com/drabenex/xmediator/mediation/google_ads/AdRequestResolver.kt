/*
 * Builds a Google AdRequest from load params and passes it, or a load error, to a callback.
 * resolve first sets the request agent and attaches an AdMob extras bundle carrying consent and,
 * when present, the auction id. It then picks the ad string source: a URL fetched asynchronously
 * through AdStringService, an inline ad string, or none. The builder is held as a field, so every
 * resolve call changes the same builder.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.domain.AdStringService
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.addConsent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference

class AdRequestResolver(
    private val adStringService: AdStringService,
    private val loadParams: GoogleLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val adRequest: AdRequest.Builder = AdRequest.Builder()
) {
    /**
     * Calls onResult synchronously when no adStringUrl is set, and otherwise only from inside the
     * AdStringService callback.
     */
    fun resolve(onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        adRequest.setRequestAgent(loadParams.mediationName)

        val extras = Bundle()
        extras.addConsent(loadParams.consent, activityWeakReference)
        if (loadParams.auctionId != null) {
            extras.putString("placement_req_id", loadParams.auctionId)
        }
        // Extras are attached before any branch below, because every branch builds from this same
        // builder.
        adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        val adStringUrl = loadParams.adStringUrl
        val adString = loadParams.adString

        // adStringUrl takes precedence, so when both it and adString are set, the inline adString
        // is ignored.
        if (adStringUrl != null) {
            adStringService.getAdString(
                adStringUrl
            ) { result: Either<HttpError, String> ->
                when (result) {
                    is Either.Error -> {
                        // A failed fetch fails the whole load with AD_STRING_RESOLVE_FAILURE_ERROR
                        // and the HTTP error's message, and no request is built.
                        onResult(
                            AdapterLoadError.RequestFailed(
                                AD_STRING_RESOLVE_FAILURE_ERROR,
                                result.error.message
                            ).error()
                        )
                    }
                    is Either.Success -> {
                        adRequest.setAdString(result.value)
                        onResult(adRequest.build().success())
                    }
                }
            }
        } else if (adString != null) {
            adRequest.setAdString(adString)
            onResult(adRequest.build().success())
        } else {
            // With neither source set, the request is built without an ad string.
            onResult(adRequest.build().success())
        }
    }
}
