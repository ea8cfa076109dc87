/*
 * Supplies fullscreen bids from the Helium SDK to the prebid flow. getBids first checks an
 * optional shared cache keyed by the bid slot's bid ID, and only on a miss starts an SDK load and
 * suspends until the load callback resumes the continuation. The load result becomes either a
 * success or an AdapterLoadError. A success carries the price, the ad object in local params, and
 * server params built from the winning bid info. When caching is enabled, a freshly priced ad is
 * stored under the bid ID, so a later getBids for the same slot can be answered without a new
 * load.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context

import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.AdLoadResult
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.chartboost.heliumsdk.domain.Keywords
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.adapter.HeliumFullscreenCache
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.getPartnerId
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.requestFailed

import kotlin.coroutines.coroutineContext

internal class HeliumFullscreenBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BidderConfiguration,
) : BidderAdapter {

    /**
     * Keys of the local params map built by createParams.
     */
    companion object {
        private const val PLACEMENT_ID = "placement_id"
        private const val CACHED_AD = "cached_ad"
        private const val SUB_NETWORK_NAME = "sub_network_name"
    }

    /**
     * The bid ID is the load request's placement, the cache key and the PLACEMENT_ID value, so all
     * three always match.
     */
    private val bidSlot = bidderConfiguration.bidSlot

    /**
     * Passed to the load call with no-op callbacks, so show-time events such as clicks or rewards
     * are not acted on by this adapter.
     */
    class EmptyFullscreenAdListener : ChartboostMediationFullscreenAdListener {
        override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
        }

        override fun onAdClosed(
            ad: ChartboostMediationFullscreenAd,
            error: ChartboostMediationAdException?
        ) {
        }

        override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
        }

        override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {
        }

        override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {
        }
    }

    /**
     * Returning null while the flag is off turns every getCache()?. call into a no-op, which skips
     * both the lookup in getBids and the store in fullscreenLoaded.
     */
    private fun getCache(): HeliumFullscreenCache? {
        return if (XMediatorHeliumMediationNetwork.cacheFullscreenEnabled) HeliumFullscreenCache else null
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // A cache hit reuses the stored price, ad and loadId through the same handledBidSuccessful
        // path as a fresh load. Because that path never returns null, the elvis branch runs only
        // when the cache is disabled or has no entry.
        return getCache()?.get(bidSlot.bidID)?.let { cache ->
            cache.price.handledBidSuccessful(cache.fullscreen, cache.loadId)
        } ?: wrapCallback(coroutineContext) { safeContinuation ->
            loadAd(safeContinuation)
        }
    }

    private fun loadAd(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        // Only onAdLoaded is overridden, and it delivers success and failure alike, so the
        // continuation is resumed from that single callback.
        HeliumSdk.loadFullscreenAdFromJava(
            context,
            ChartboostMediationAdLoadRequest(
                bidSlot.bidID,
                Keywords()
            ),
            EmptyFullscreenAdListener(),
            object :
                ChartboostMediationFullscreenAdLoadListener {
                override fun onAdLoaded(result: ChartboostMediationFullscreenAdLoadResult) {
                    XMediatorLogger.info(Category.helium) { "onAdLoaded: Load id -> ${result.loadId}" }
                    safeContinuation.resume(result.handleHeliumLoadResult())
                }
            }
        )
    }

    // The load id is only forwarded when the network runs in hybrid mode.
    private fun ChartboostMediationFullscreenAdLoadResult.handleHeliumLoadResult(): Either<AdapterLoadError, BidderAdapterResponse> =
        this.ad?.fullscreenLoaded(
            loadId = if (XMediatorHeliumMediationNetwork.hybridMode) this.loadId else null
        ) ?: this.fullscreenFaiToLoad()

    /**
     * An SDK error becomes RequestFailed through requestFailed(). If there is neither an ad nor an
     * error, the result is Unexpected instead.
     */
    private fun AdLoadResult.fullscreenFaiToLoad(): Either<AdapterLoadError, BidderAdapterResponse> =
        this.error?.handleRequestFail() ?: handledUnexpectedError()

    private fun handledUnexpectedError(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Fail to Load With No Error" }
        return error(AdapterLoadError.Unexpected)
    }

    private fun ChartboostMediationError.handleRequestFail(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) {
            "${bidSlot.adType} - Loaded with Error = code: $code message: $message cause: $cause resolution: $resolution "
        }
        return error(requestFailed())
    }

    private fun ChartboostMediationFullscreenAd.fullscreenLoaded(loadId: String?): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded " + " with bidInfo: " + winningBidInfo + " | requestIdentifier: " + loadId }
        // The price arrives as a string in the bid info. For example, "1.25" parses to 1.25, while
        // a missing or non-numeric value yields null and goes to handleBidWithoutPrice.
        val price = winningBidInfo["price"]?.toDoubleOrNull()
        return if (price != null) {
            // The ad is cached before the response is built, and only ads with a parsed price are
            // ever cached.
            price.toDouble().also { cpm ->
                getCache()?.put(bidSlot.bidID, HeliumFullscreenCache.FullscreenCached(this, cpm, loadId))
            }.handledBidSuccessful(this, loadId)
        } else {
            handleBidWithoutPrice()
        }
    }

    private fun handleBidWithoutPrice(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Loaded but no price in bid info" }
        // A loaded ad without a price is reported as RequestFailed rather than Unexpected, and the
        // ad is neither cached nor returned.
        return error(
            AdapterLoadError.RequestFailed(
                100002,
                reason = "No price in bid info"
            )
        )
    }

    /**
     * The Double receiver is the CPM, which is narrowed to Float for the response. Values with
     * many significant digits may round in the process.
     */
    private fun Double.handledBidSuccessful(
        fullscreen: ChartboostMediationFullscreenAd,
        loadId: String?,
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        return success(
            BidderAdapterResponse(
                price = this.toFloat(),
                localParams = createParams(fullscreen),
                serverParams = fullscreen.winningBidInfo.toServerParams(loadId),
                bidType = bidSlot.bidType,
                trackName = fullscreen.winningBidInfo.findTrackName(bidderConfiguration)
            )
        )
    }


    /**
     * The map holds the ad object itself under CACHED_AD. SUB_NETWORK_NAME is added only when the
     * winning bid info yields a partner ID.
     */
    private fun createParams(fullscreen: ChartboostMediationFullscreenAd): Map<String, Any> =
        mutableMapOf<String, Any>(
            CACHED_AD to fullscreen,
            PLACEMENT_ID to bidSlot.bidID
        ).apply {
            fullscreen.winningBidInfo.getPartnerId()?.let { partnerId ->
                this[SUB_NETWORK_NAME] = partnerId
            }
        }
}
