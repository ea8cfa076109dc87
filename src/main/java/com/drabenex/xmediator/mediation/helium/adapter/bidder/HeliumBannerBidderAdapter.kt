/*
 * Runs a Helium banner load as a suspending bid request and turns its outcome into a bid response
 * or a load error. getBids suspends on a continuation that loadAd resumes, either at once from a
 * cached banner or later from the listener's onAdCached callback. handleLoadResult sends a
 * callback result down the failure or the success path. The success path reads the price from the
 * winning bid info, caches the banner when caching is enabled, and builds a BidderAdapterResponse.
 * The heliumBannerAd field is shared state: createLoadParams reads it, so it must be set before a
 * response is built.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerCache
import com.drabenex.xmediator.mediation.helium.entities.HeliumBannerResult
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.getPartnerId
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.requestFailed
import kotlin.coroutines.coroutineContext

internal class HeliumBannerBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BannerBidderConfiguration,
) : BidderAdapter {

    private val bidSlot: BidSlot = bidderConfiguration.bidSlot

    /**
     * Holds the banner behind the current bid; createLoadParams passes it on under "cached_ad" so
     * the same loaded instance can be shown later.
     */
    private var heliumBannerAd: HeliumBannerAd? = null

    /**
     * Read again on every access, so a change to cacheBannerEnabled applies to the next get or
     * put; null turns off both reading and writing the cache.
     */
    private val cache: HeliumBannerCache?
        get() = if (XMediatorHeliumMediationNetwork.cacheBannerEnabled) HeliumBannerCache else null

    // BidderAdapter Implementation
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Suspends until loadAd resumes cont, which happens on either the cache-hit path or the
        // onAdCached callback.
        return wrapCallback(coroutineContext) { cont ->
            loadAd(cont)
        }
    }

    // Internals
    private fun loadAd(cont: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.helium) { "${bidSlot.adType}: onLoad" }

        // A cache hit skips the network load; the stored price, bid info and loadId are reused,
        // and the error is null, so the result counts as a success.
        cache?.get(bidSlot.bidID)?.let {
            heliumBannerAd = it.banner
            cont.resume(
                handledBidSuccessful(
                    it.price,
                    HeliumBannerResult(
                        it.winningBidInfo,
                        it.loadId,
                        null
                    )
                )
            )
            // Returning here stops a second banner from being created and cont from being resumed
            // a second time.
            return
        }

        // For a fresh load, the onAdCached callback of this listener is the only place that
        // resumes cont.
        heliumBannerAd = HeliumBannerAd(
            context,
            bidSlot.bidID,
            bannerSize,
            object : HeliumBannerAdListener {
                // Click and impression events are ignored, because a bid needs only the cached
                // result.
                override fun onAdClicked(placementName: String) {
                }

                override fun onAdImpressionRecorded(placementName: String) {
                }

                override fun onAdCached(
                    placementName: String,
                    loadId: String,
                    winningBidInfo: Map<String, String>,
                    error: ChartboostMediationAdException?
                ) {
                    XMediatorLogger.debug(Category.helium) {
                        "onAdCached: loadId -> $loadId "
                    }

                    cont.resume(
                        handleLoadResult(
                            HeliumBannerResult(
                                winningBidInfo,
                                if (!XMediatorHeliumMediationNetwork.hybridMode) null else loadId,
                                error
                            )
                        )
                    )
                }
            }
        ).also { it.load() }
    }

    /**
     * With subNetwork "x" and a loaded banner, the map holds placement_id, sub_network_name and
     * cached_ad; a null subNetwork or banner just leaves out that key.
     */
    private fun createLoadParams(subNetwork: String?): Map<String, Any> {
        val map = mutableMapOf<String, Any>("placement_id" to bidSlot.bidID)
        subNetwork?.let {
            map["sub_network_name"] = it
        }
        heliumBannerAd?.let {
            map["cached_ad"] = it
        }
        return map
    }

    internal fun handleLoadResult(bidResult: HeliumBannerResult): Either<AdapterLoadError, BidderAdapterResponse> {
        // A non-null error always wins, even when bid info is present.
        return bidResult.error?.let {
            handleFailToLoad(it)
        } ?: run {
            handleLoaded(bidResult)
        }
    }

    private fun handleLoaded(bidResult: HeliumBannerResult): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded  with bidInfo: $bidResult" }
        // A "price" of "1.25" gives 1.25, while a missing or non-numeric value gives null and
        // leads to the 100002 error below.
        val price = bidResult.winningBidInfo["price"]?.toDoubleOrNull()

        if (price != null) {
            // The banner is cached only when a price parsed, and it is keyed by bidID, so the next
            // getBids for this slot takes the cache-hit path.
            heliumBannerAd?.let {
                cache?.put(
                    bidSlot.bidID,
                    HeliumBannerCache.BannerCached(
                        it,
                        price,
                        bidResult.winningBidInfo,
                        bidResult.loadId
                    )
                )
            }
            return handledBidSuccessful(price, bidResult)
        } else {
            XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Loaded but no price in bid info" }
            return error(
                AdapterLoadError.RequestFailed(
                    100002,
                    reason = "No price in bid info"
                )
            )
        }
    }

    private fun handledBidSuccessful(
        price: Double,
        bidResult: HeliumBannerResult
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        return success(
            BidderAdapterResponse(
                price.toFloat(),
                createLoadParams(bidResult.winningBidInfo.getPartnerId()),
                bidResult.winningBidInfo.toServerParams(bidResult.loadId),
                bidSlot.bidType,
                bidResult.winningBidInfo.findTrackName(bidderConfiguration)
            )
        )
    }

    private fun handleFailToLoad(adException: ChartboostMediationAdException): Either<AdapterLoadError, BidderAdapterResponse> {
        val error = adException.chartboostMediationError
        XMediatorLogger.info(Category.helium) {
            "${bidSlot.adType} - Loaded with Error = " +
                    "code: ${error.code} " +
                    "message: ${error.message} " +
                    "cause: ${error.cause} " +
                    "resolution: ${error.resolution} "
        }
        // The Chartboost error is turned into an AdapterLoadError by the requestFailed helper.
        return error(error.requestFailed())
    }

    private val bannerSize: HeliumBannerAd.HeliumBannerSize
        get() {
            // Phone maps to STANDARD, Tablet to LEADERBOARD and Mrec to MEDIUM; any other size
            // falls back to STANDARD.
            return when (bidderConfiguration.bannerSize) {
                BannerSize.Phone -> HeliumBannerAd.HeliumBannerSize.STANDARD
                BannerSize.Tablet -> HeliumBannerAd.HeliumBannerSize.LEADERBOARD
                BannerSize.Mrec -> HeliumBannerAd.HeliumBannerSize.MEDIUM
                else -> HeliumBannerAd.HeliumBannerSize.STANDARD
            }
        }

}
