/*
 * Bridges FairBid interstitial callbacks into the shared AdManager hooks. init attaches one
 * listener to the Interstitial SDK. Each callback logs and then passes its placement id to the
 * matching do* hook, except onRequestStart, which only logs. Availability carries impression data
 * queried from the SDK at that moment. Show and show-failure pass on the data the SDK supplies
 * with the callback.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.interstitial.InterstitialListener

internal open class InterstitialManagerImp : AdManager() {
    override val tag = "InterstitialManager"

    private val internalListener = object : InterstitialListener {

        override fun onRequestStart(placementId: String, requestId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onRequestStart placementId: $placementId requestId: $requestId" }
        }

        override fun onAvailable(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onAvailable placementId: $placementId" }
            // This callback brings no impression data of its own, so it is read from the SDK for
            // this placement while availability is being reported.
            doOnAvailable(placementId, Interstitial.getImpressionData(placementId))
        }

        override fun onUnavailable(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onUnavailable placementId: $placementId" }
            doOnUnavailable(placementId)
        }

        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onClick placementId: $placementId" }
            doOnClick(placementId)
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onHide placementId: $placementId" }
            doOnHide(placementId)
        }

        override fun onShow(placementId: String, impressionData: ImpressionData) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId" }
            doOnShow(placementId, impressionData)
        }

        override fun onShowFailure(placementId: String, impressionData: ImpressionData) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShowFailure placementId: $placementId" }
            doOnShowFailure(placementId, impressionData)
        }
    }

    /**
     * The listener is attached only here, so interstitial callbacks reach none of the hooks until
     * this runs.
     */
    override fun init() {
        XMediatorLogger.info(Category.fairBid) { "$tag set InterstitialListener" }
        Interstitial.setInterstitialListener(internalListener)
    }
}
