/*
 * Acts as a bidder adapter for Google rewarded ads. getBids returns a cached response for the
 * slot's bid ID when there is one, and otherwise loads a new ad. Loading first resolves an ad
 * request, then calls RewardedAd.load and suspends until a callback resumes with the ad or an
 * error. A loaded ad is priced with the eCPM calculator. When pricing succeeds, the ad is kept in
 * rewardedAd and the response is saved to the cache; when it fails, the result is a RequestFailed
 * error.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.subNetworkName
import com.drabenex.xmediator.mediation.google_ads.utils.toSingleLineString
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class GoogleAdsRewardedBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<BidderAdapterResponse>?,
) : BidderAdapter {
    /**
     * Set only after an eCPM is estimated, so an ad that loads but cannot be priced is never
     * stored here.
     */
    var rewardedAd: RewardedAd? = null

    /**
     * On a cache hit, the stored response is returned without touching this instance's rewardedAd;
     * its local params still point to the adapter that created it.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse?> =
        cache?.get(bidSlot.bidID)?.success() ?: requestNewAd()

    private suspend fun requestNewAd(): Either<AdapterLoadError, BidderAdapterResponse?> =
        wrapCallback(mainCoroutineDispatcher) { safeContinuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>> ->
            adRequestResolver.resolve { result ->
                when (result) {
                    is Either.Success -> {
                        RewardedAd.load(
                            context,
                            bidSlot.bidID,
                            result.value,
                            object : RewardedAdLoadCallback() {
                                override fun onAdFailedToLoad(error: LoadAdError) {
                                    logger.info({ "#onAdFailedToLoad. Error: ${error.message}" })
                                    // Load failures become RequestFailed carrying Google's code
                                    // and message.
                                    safeContinuation.resume(null to handleFailedToLoad(error))
                                }

                                override fun onAdLoaded(rewardedAd: RewardedAd) {
                                    logger.info({ "#onAdLoaded ${rewardedAd.responseInfo.toSingleLineString()}" })
                                    safeContinuation.resume(rewardedAd to null)
                                }
                            },
                        )
                    }
                    is Either.Error -> {
                        logger.error { "Failed to resolve ad request: ${result.error.message}" }
                        // A resolver failure is forwarded unchanged and no load is attempted.
                        safeContinuation.resume(null to result.error)
                    }
                }
            }
        }.run {
            // A loaded ad goes on to pricing; failing that, the captured error is returned. A pair
            // of (null, null) falls through to Unexpected.
            first?.let { calculateEcpm(it) } ?: second?.error() ?: AdapterLoadError.Unexpected.error()
        }

    private fun handleFailedToLoad(error: LoadAdError): AdapterLoadError =
        AdapterLoadError.RequestFailed(
            code = error.code,
            message = error.message,
        )

    private suspend fun calculateEcpm(rewarded: RewardedAd): Either<AdapterLoadError, BidderAdapterResponse?> {
        // A null result means the eCPM could not be estimated, which leads to the error branch.
        val ecpm = ecpmCalculator.calculateEcpmOf(rewarded)
        return if (ecpm != null) {
            rewardedAd = rewarded
            val subNetworkName = rewarded.responseInfo.subNetworkName()

            val params: MutableMap<String, Any?> = mutableMapOf(
                GoogleLocalParams.KEY_PLACEMENT_ID to bidSlot.bidID,
                GoogleLocalParams.KEY_AD to this@GoogleAdsRewardedBiddableAd,
            )
            // The sub-network key is added only when a name is found; it is left out rather than
            // stored as null.
            if (subNetworkName != null)
                params[GoogleLocalParams.KEY_SUB_NETWORK_NAME] = subNetworkName

            BidderAdapterResponse(
                ecpm = ecpm.value,
                local = params,
                bidType = bidSlot.bidType,
            ).also { cache?.save(bidSlot.bidID, it) }.success()
        } else {
            // A pricing failure uses this fixed code and message instead of a Google error.
            AdapterLoadError.RequestFailed(
                code = 100002,
                message = "Could not estimate ecpm for ad.",
            ).error()
        }
    }
}
