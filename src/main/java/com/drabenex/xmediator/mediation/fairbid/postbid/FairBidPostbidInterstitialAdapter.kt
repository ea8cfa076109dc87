/*
 * Adapts one FairBid interstitial placement to the mediation InterstitialAdapter contract. onLoad
 * registers the private listener with InterstitialManager under the placement id, then asks
 * FairBid for an ad. The listener turns FairBid callbacks into loadListener and showListener
 * calls. Custom parameters captured when an ad becomes available are handed to FairBid at show
 * time. Only one adapter per placement id can hold the registration, and isRegistered makes sure
 * onDestroy releases only a registration this instance made.
 */
package com.drabenex.xmediator.mediation.fairbid.postbid

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.domain.entities.toCustomParams
import com.drabenex.xmediator.mediation.fairbid.utils.fairBidPostbid
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.ShowOptions

/**
 * xifa is merged into the show-time custom parameters and appears in the onShow log.
 */
internal class FairBidPostbidInterstitialAdapter(loadParams: FairBidLoadParams, xifa: String) : InterstitialAdapter() {

    internal val tag = "Interstitial"
    /**
     * Filled by onAvailable and read by onShowed, so a show before any availability callback
     * passes an empty map.
     */
    private val customParams = mutableMapOf<String, String>()
    internal val placementId = loadParams.placementId
    /**
     * Without this flag, destroying a rejected adapter would unregister the listener another
     * adapter holds for the same placement.
     */
    private var isRegistered = false
    /**
     * Asks FairBid directly, so it can be true even if this adapter never got onAvailable.
     */
    override fun isReady(): Boolean =
            Interstitial.isAvailable(placementId)

    override fun onLoad() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag Requesting $placementId" }
        // A second adapter for a placement already registered fails with reason "already_used" and
        // sends no request.
        if (InterstitialManager.isAlreadyRegistered(placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()))
        } else {
            isRegistered = true
            // Registers before requesting so the availability callback has a listener to reach.
            InterstitialManager.registerMediationListener(placementId, listener)
            Interstitial.request(placementId)
        }
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag onDestroy placementId: $placementId" }
        if (isRegistered) {
            InterstitialManager.unregisterMediationListener(placementId)
        }
    }

    override fun onShowed(activity: Activity) {
        val showOptions = ShowOptions().apply {
            customParameters = customParams
        }
        Interstitial.show(placementId, showOptions, activity)
    }

    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onAvailable placementId: $placementId" }
            // putAll overwrites matching keys, so a repeated availability keeps the latest values.
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded(fairBidResult.loadInfo)
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onUnavailable placementId: $placementId" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
        }

        // This parameter shadows the adapter's placementId, so the log shows the id FairBid
        // reports.
        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onClick placementId: $placementId" }
            showListener?.onClicked()
        }

        override fun onShow(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onShow placementId: $placementId with xifa -> $xifa" }
            showListener?.onShowed()
        }

        override fun onShowFailure(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onShowFailure placementId: $placementId with error -> ${fairBidResult.reason.name}" }
            // The lowercased enum name of the failure reason becomes the show error name.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = fairBidResult.reason.name.lowercase()))
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onHide placementId: $placementId" }
            showListener?.onDismissed()
        }
    }
}
