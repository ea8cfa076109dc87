/*
 * Wraps a Google Mobile Ads banner as a client-bidding adapter: getBids either reuses a cached
 * banner for the bid slot or builds a new AdView, loads it and turns the result into a priced bid.
 * Loading runs inside wrapCallback on the main dispatcher. An AdListener resumes that continuation
 * with either the loaded view or a load error, while the ad request is resolved through
 * AdRequestResolver with a closure holding this adapter and the continuation. A successful load is
 * priced by EcpmCalculator, saved to the cache and returned with keywords. The same listener
 * forwards close, impression and open events, and destroy releases the view and listeners.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.AdRequestResolver
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.CachedBanner
import com.drabenex.xmediator.mediation.google_ads.clientbidding.cache.GoogleAdsCache
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.buildAdFailedToLoadMessage
import com.drabenex.xmediator.mediation.google_ads.utils.buildOnAdLoadedMessage
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.subNetworkName
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class GoogleAdsBannerBiddableAd(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestResolver,
    private val bannerSize: BannerSize,
    private val loadParams: GoogleLoadParams,
    private val logger: GoogleLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val cache: GoogleAdsCache<CachedBanner>?,
) : Embeddable, BidderAdapter, Loadable {
    /**
     * Holds the view created by the latest getAdView call. onAdLoaded, calculateEcpm and the cache
     * save read this property, not a captured copy.
     */
    private var adView: AdView? = null
    override var networkImpressionAware: Boolean = true
    /**
     * Set to the cached banner's view on a cache hit, or to adView in loadAd; destroy clears it.
     */
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    // Reuses a cached banner for this bid slot when one is available.
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        val ad = cache?.get(bidSlot.bidID)
        if (ad != null) {
            // The replacement listener has no continuation, so load callbacks on a reused banner
            // do nothing, and only close, impression and open events are forwarded.
            ad.view.adListener = createAdListener(null)
            view = ad.view
            // A cached entry without a stored response falls through to a fresh request, which
            // later replaces view in loadAd.
            return ad.bidderAdapterResponse?.success() ?: this.requestNewAd()
        }
        return this.requestNewAd()
    }

    private suspend fun calculateEcpm(view: AdView): Either<AdapterLoadError, BidderAdapterResponse> {
        // If no eCPM can be estimated, the bid fails with RequestFailed code 100002, and nothing
        // is cached.
        val ecpm = ecpmCalculator.calculateEcpmOf(view)
            ?: return AdapterLoadError
                .RequestFailed(
                    100002,
                    message = "Could not estimate ecpm for ad.",
                ).error()
        logger.info { buildOnAdLoadedMessage(adView?.responseInfo) }
        val subNetworkName = adView?.responseInfo?.subNetworkName()
        // The keywords carry the slot id and this adapter instance; a sub-network name is added
        // only when the response info yields one.
        val keywords = mutableMapOf<String, Any>(
            "google-placement-id" to bidSlot.bidID,
            "google-ad" to this,
        )
        if (subNetworkName != null) {
            keywords["sub-network-name"] = subNetworkName
        }
        return BidderAdapterResponse(
            ecpm = ecpm.value,
            keywords = keywords,
            auction = bidSlot.bidType,
        ).also { bidderAdapterResponse ->
            adView?.let {
                // Saved only when both a cache and adView exist, so a later getBids for the same
                // bidID can return this response without loading again.
                cache?.save(
                    bidSlot.bidID,
                    CachedBanner(it, bidderAdapterResponse),
                )
            }
        }.success()
    }

    private suspend fun requestNewAd(): Either<AdapterLoadError, BidderAdapterResponse> =
        getAdView().run {
            // The view takes precedence over the error; a pair with both sides null becomes
            // AdapterLoadError.Unexpected.
            when {
                first != null -> calculateEcpm(first!!)
                second != null -> second!!.error()
                else -> AdapterLoadError.Unexpected.error()
            }
        }

    private suspend fun getAdView(): Pair<AdView?, AdapterLoadError?> =
        wrapCallback(mainCoroutineDispatcher) { continuation ->
            logger.debug { "Adapter getBids() called" }
            // Each call builds a new AdView whose unit id is the bid slot id.
            adView = AdView(context).apply {
                adSize = getSize()
                adUnitId = bidSlot.bidID

                // Keeps child views of the banner from taking focus when the load params ask for
                // it.
                if (loadParams.blockDescendantsFocusability) {
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                }
            }

            // The listener is attached before the request is resolved, so every load callback can
            // reach this continuation.
            adView?.adListener = createAdListener(continuation)
            adRequestResolver.resolve(GoogleAdsBannerBiddableAdRequestNewAdResponseClosure1x3(this, continuation))
        }

    /**
     * Maps the mediation size to Google sizes, for example Tablet becomes LEADERBOARD (728x90) and
     * Mrec becomes MEDIUM_RECTANGLE (300x250).
     */
    internal fun getSize(): AdSize =
        when (bannerSize) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
        }

    /**
     * Starts loading and exposes the view as soon as the request is issued, before any load
     * callback arrives.
     */
    internal fun loadAd(request: AdRequest) {
        adView?.loadAd(request)
        view = adView
    }

    internal fun createAdListener(continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>?): AdListener =
        object : AdListener() {
            override fun onAdClosed() {
                logger.debug { "onAdClosed" }
                notifyOnDismissedOrLog(logger)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Failures are reported only while a continuation exists; the Google error code
                // and message are copied into RequestFailed.
                continuation?.let {
                    logger.info { buildAdFailedToLoadMessage(adError, loadParams) }
                    it.resume(
                        null to AdapterLoadError.RequestFailed(
                            adError.code,
                            message = adError.message,
                        ),
                    )
                }
            }

            override fun onAdImpression() {
                logger.debug { "onAdImpression" }
                notifyOnNetworkImpressionOrLog(logger)
            }

            override fun onAdLoaded() {
                // Resumes with whatever adView holds at callback time, paired with a null error.
                continuation?.resume(adView to null)
            }

            override fun onAdOpened() {
                logger.debug { "onAdOpened" }
                // An open is reported both as a click and as a show, in that order.
                notifyOnClickedOrLog(logger)
                notifyOnShowedOrLog(logger)
            }
        }

    /**
     * Clears the exposed view and both listeners before destroying the Google view, so no later
     * notifications reach them.
     */
    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        adView?.destroy()
        adView = null
    }

    override fun load() {
        // Does nothing but log a warning; this adapter loads only through getBids.
        logger.warning { "Adapter load() called. It should not be called, only load through getBids()" }
    }
}
