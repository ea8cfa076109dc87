/*
 * Adapts one FairBid rewarded placement to the mediation RewardedAdapter contract. onLoad first
 * asks RewardedManager whether a listener is already registered for the placement. If none is, it
 * registers its own listener object and reports loaded or failed from the SDK's current
 * availability. SDK callbacks reaching that listener are forwarded to the base class's load, show
 * and reward listeners. An availability callback also stores custom parameters, which the later
 * show call hands to the SDK, and onDestroy removes the registration only if this instance made
 * it.
 */
package com.drabenex.xmediator.mediation.fairbid.adapter.mediation

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.domain.contract.FairBidCustomListener
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidLoadParams
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Reason
import com.drabenex.xmediator.mediation.fairbid.domain.entities.toCustomParams
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.ShowOptions

internal class FairBidRewardedAdapter(
    private val loadParams: FairBidLoadParams,
    private val xifa: String,
) : RewardedAdapter() {

    /**
     * Set only when onLoad registers this instance's listener, so onDestroy never removes a
     * registration that another adapter holds for the same placement.
     */
    private var isRegistered = false
    private val tag = "Rewarded"
    private val placementId: String = loadParams.placementId
    /**
     * Written by onAvailable and read by onShowed; repeated availability callbacks add to the map,
     * and later values for the same key replace earlier ones.
     */
    private val customParams = mutableMapOf<String, String>()

    override fun isReady(): Boolean = Rewarded.isAvailable(placementId)

    /**
     * Registered with RewardedManager under the placement id; each callback logs, then forwards to
     * the matching base-class listener, and does nothing further if that listener is null.
     */
    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) { "$tag onAvailable placementId: $placementId" }

            // Parameters built from the result and xifa are kept so the next show passes them
            // through ShowOptions.
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded(fairBidResult.loadInfo)
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBid) {
                "$tag onUnavailable placementId: $placementId with error -> ${fairBidResult.reason.name}"
            }

            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
        }

        override fun onClick(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onClick placementId: $placementId" }

            showListener?.onClicked()
        }

        override fun onShow(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBid) {
                "$tag onShow placementId: $placementId with xifa -> $xifa"
            }

            showListener?.onShowed()
        }

        override fun onShowFailure(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBid) {
                "$tag onShowFailure placementId: $placementId with error -> ${fairBidResult.reason.name}"
            }

            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onEarnReward(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onEarnReward placementId: $placementId" }

            rewardListener?.onEarnReward()
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBid) { "$tag onHide placementId: $placementId" }

            showListener?.onDismissed()
        }
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.fairBid) { "$tag Requesting $placementId" }

        // Only one adapter may hold the listener slot for a placement; a second adapter for the
        // same placement fails at once with the lowercased ALREADY_USED reason and registers
        // nothing.
        if (RewardedManager.isAlreadyRegistered(placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase()))
        } else {
            isRegistered = true
            RewardedManager.registerMediationListener(placementId, listener)
            // The load result is decided immediately from the SDK's availability rather than by
            // waiting for onAvailable, so loadInfo comes from the load params here.
            if (Rewarded.isAvailable(placementId)) {
                loadListener?.onLoaded(loadParams.loadInfo)
                XMediatorLogger.info(Category.fairBid) { "$tag onLoaded isAvailable $placementId v2" }
            } else {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(9001, "already_loaded"))
                XMediatorLogger.info(Category.fairBid) { "$tag onFailedToLoad isNotAvailable $placementId v2" }
            }
        }
    }

    override fun onShowed(activity: Activity) {
        // Shows with whatever custom parameters have been collected so far; if onAvailable never
        // ran, the map is empty.
        Rewarded.show(placementId, ShowOptions().apply {
            customParameters = customParams
        }, activity)
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBid) { "$tag onDestroy placementId: $placementId" }
        if (isRegistered) {
            RewardedManager.unregisterMediationListener(placementId)
        }
    }
}
