/*
 * Adapts one FairBid interstitial placement to the mediation InterstitialAdapter contract. onLoad
 * claims the placement in InterstitialManager by registering the listener object, then reports
 * loaded or failed at once based on Interstitial.isAvailable. The listener then forwards FairBid
 * availability, click, show and hide callbacks to loadListener and showListener. Custom parameters
 * gathered on availability are passed to ShowOptions at show time, and onDestroy releases the
 * placement only if this instance registered it.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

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
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.ShowOptions

/**
 * xifa is merged into the custom parameters built from each successful result and also appears in
 * the show log.
 */
internal class FairBidInterstitialAdapter(private val loadParams: FairBidLoadParams, private val xifa: String) :
    InterstitialAdapter() {

    internal val tag = "Interstitial"
    internal val placementId = loadParams.placementId
    private val customParams: MutableMap<String, String> = mutableMapOf()

    /**
     * Set only after the duplicate check passes, so onDestroy never unregisters a listener that
     * another adapter registered for the same placement.
     */
    private var isRegistered = false
    override fun isReady(): Boolean = Interstitial.isAvailable(placementId)
    override fun onLoad() {
        XMediatorLogger.info(Category.fairBid) { "$tag Requesting $placementId" }

        // Only one adapter may hold a placement at a time; a second request for the same
        // placementId fails with reason "already_used" and registers nothing.
        when (InterstitialManager.isAlreadyRegistered(placementId)) {
            true -> {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()),
                )
            }
            else -> {
                isRegistered = true
                InterstitialManager.registerMediationListener(placementId, listener)
                // Availability is checked right after registering, so the load result is reported
                // synchronously; the registered listener can still report onAvailable or
                // onUnavailable later.
                when (Interstitial.isAvailable(placementId)) {
                    true -> {
                        loadListener?.onLoaded(loadParams.loadInfo)
                        XMediatorLogger.info(Category.fairBid) { "$tag onLoaded isAvailable $placementId v2" }
                    }
                    else -> {
                        // An unavailable placement fails with adapterCode 9001 but stays
                        // registered until onDestroy.
                        loadListener?.onFailedToLoad(
                            AdapterLoadError.RequestFailed(
                                adapterCode = 9001,
                                reason = "already_loaded",
                            ),
                        )
                        XMediatorLogger.info(Category.fairBid) { "$tag onFailedToLoad isNotAvailable $placementId v2" }
                    }
                }
            }
        }
    }

    /**
     * customParams is empty unless onAvailable has run before show.
     */
    override fun onShowed(activity: Activity) = Interstitial.show(placementId, ShowOptions().apply { customParameters = customParams }, activity)

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBid) { "$tag onDestroy placementId: $placementId" }
        // Without this guard, an adapter rejected as a duplicate would remove the owning adapter's
        // listener.
        if (isRegistered) InterstitialManager.unregisterMediationListener(placementId)
    }

    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) { "$tag onAvailable placementId: $placementId" }
            // putAll overwrites existing keys, so a later availability result replaces values from
            // an earlier one rather than adding duplicates.
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded(fairBidResult.loadInfo)
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBid) { "$tag onUnavailable placementId: $placementId" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
        }

        // The parameter shadows the placementId property, so this log shows the id FairBid
        // reports, not the adapter's own.
        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onClick placementId: $placementId" }
            showListener?.onClicked()
        }

        override fun onShow(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShow placementId: $placementId with xifa -> $xifa" }
            showListener?.onShowed()
        }

        override fun onShowFailure(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBid) { "$tag onShowFailure placementId: $placementId with error -> ${fairBidResult.reason.name}" }
            // The error name is lowercased, so a reason such as ALREADY_USED reaches the show
            // listener as "already_used".
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = fairBidResult.reason.name.lowercase()))
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onHide placementId: $placementId" }
            showListener?.onDismissed()
        }
    }
}
