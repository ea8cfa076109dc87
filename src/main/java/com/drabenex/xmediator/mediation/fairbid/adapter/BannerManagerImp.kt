/*
 * Bridges FairBid banner callbacks into the shared AdManager hooks and keeps the impression data
 * from each placement's latest show. init attaches one listener to the Banner SDK. That listener's
 * onShow stores impression data in a map before reporting the placement available, onError reports
 * it unavailable, and onClick forwards clicks. getLastImpressionData later reads the map and falls
 * back to a fixed placeholder.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.PlacementType
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import java.util.concurrent.ConcurrentHashMap

internal open class BannerManagerImp : AdManager() {
    override val tag = "BannerManager"
    /**
     * Keyed by placement id. Each onShow overwrites the earlier entry, and nothing in this class
     * removes entries. ConcurrentHashMap lets SDK callbacks write while other threads read.
     */
    private val impressionDataMap = ConcurrentHashMap<String, ImpressionData>()

    private val internalListener = object : BannerListener {

        override fun onRequestStart(placementId: String, requestId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onRequestStart placementId: $placementId requestId: $requestId" }
        }

        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onClick placementId: $placementId" }
            doOnClick(placementId)
        }

        override fun onError(placementId: String, error: BannerError) {
            XMediatorLogger.info(Category.fairBid) { "$tag onError placementId: $placementId error: ${error}" }
            doOnUnavailable(placementId)
        }

        // Loading only logs. Availability is reported from onShow, so no hook runs for a banner
        // until it is shown.
        override fun onLoad(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onLoad placementId: $placementId" }
        }

        override fun onShow(placementId: String, impressionData: ImpressionData) {
            // Stored before doOnAvailable runs, so code reacting to availability can already read
            // it through getLastImpressionData.
            impressionDataMap[placementId] = impressionData
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId impressionData: $impressionData" }
            doOnAvailable(placementId, impressionData)
        }
    }
    /**
     * Returned for placements with no recorded show: banner type, undisclosed price accuracy, USD,
     * zero payout and depth, and null optional fields.
     */
    private val notFoundDataImpression: ImpressionData = object : ImpressionData {
        override fun getPlacementType(): PlacementType {
            return PlacementType.BANNER
        }

        override fun getPriceAccuracy(): ImpressionData.PriceAccuracy {
            return ImpressionData.PriceAccuracy.UNDISCLOSED
        }

        override fun getAdvertiserDomain(): String? {
            return null
        }

        override fun getCampaignId(): String? {
            return null
        }

        override fun getCountryCode(): String? {
            return null
        }

        override fun getCreativeId(): String? {
            return null
        }

        override fun getCurrency(): String {
            return "USD"
        }

        override fun getDemandSource(): String? {
            return null
        }

        override fun getImpressionDepth(): Int {
            return 0
        }

        override fun getImpressionId(): String {
            return ""
        }

        override fun getNetPayout(): Double {
            return 0.0
        }

        override fun getNetworkInstanceId(): String? {
            return null
        }

        override fun getRenderingSdk(): String? {
            return null
        }

        override fun getRenderingSdkVersion(): String? {
            return null
        }

        override fun getRequestId(): String {
            return ""
        }

        override fun getVariantId(): String? {
            return null
        }
    }

    /**
     * The listener is attached only here, so banner callbacks reach none of the hooks until this
     * runs.
     */
    override fun init() {
        XMediatorLogger.info(Category.fairBid) { "$tag set setBannerListener" }
        Banner.setBannerListener(internalListener)
    }

    /**
     * Never returns null. An id never shown yields notFoundDataImpression, whose net payout is
     * 0.0.
     */
    fun getLastImpressionData(placementId: String): ImpressionData {
        return impressionDataMap[placementId] ?: notFoundDataImpression
    }
}
