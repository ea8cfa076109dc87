/*
 * Adapts a FairBid rewarded placement to the mediation RewardedAdapter contract. onLoad registers
 * one listener object with RewardedManager under the placement id and then requests the ad. The
 * listener forwards FairBid availability, show, click, reward and hide events to the inherited
 * load, show and reward listeners. Custom parameters collected when the ad becomes available are
 * passed to Rewarded.show. onDestroy removes the registration only if this instance made it.
 */
package com.drabenex.xmediator.mediation.fairbid.postbid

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
import com.drabenex.xmediator.mediation.fairbid.utils.fairBidPostbid
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.ShowOptions

/**
 * The xifa value is added to the custom parameters on availability and is logged on show.
 */
internal class FairBidPostbidRewardedAdapter(loadParams: FairBidLoadParams, xifa: String) :
    RewardedAdapter() {

    private val tag = "Rewarded"
    private val placementId = loadParams.placementId
    /**
     * Filled by onAvailable and read by onShowed; putAll merges, so a later result overwrites
     * matching keys but keeps any other keys.
     */
    private val customParams: MutableMap<String, String> = mutableMapOf()
    /**
     * True only after this instance registered its listener, so onDestroy leaves alone a
     * registration that another adapter holds for the same placement.
     */
    private var isRegistered = false

    private val listener = object : FairBidCustomListener {
        override fun onAvailable(fairBidResult: FairBidResult.Success) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onAvailable placementId: $placementId" }
            customParams.putAll(fairBidResult.toCustomParams(xifa))
            loadListener?.onLoaded(fairBidResult.loadInfo)
        }

        override fun onUnavailable(fairBidResult: FairBidResult.Error) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onUnavailable placementId: $placementId with error -> ${fairBidResult.reason.name}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed())
        }

        // This parameter shadows the placementId field, so the log shows the id the callback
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
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onEarnReward(placementId: String) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onEarnReward placementId: $placementId" }
            rewardListener?.onEarnReward()
        }

        override fun onHide(placementId: String) {
            XMediatorLogger.info(Category.fairBidPostbid) { "$tag onHide placementId: $placementId" }
            showListener?.onDismissed()
        }
    }

    /**
     * Readiness comes straight from FairBid rather than from any load state kept here.
     */
    override fun isReady(): Boolean = Rewarded.isAvailable(placementId)

    override fun onLoad() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag Requesting $placementId" }
        // If the placement already has a registered listener, loading fails at once with reason
        // "already_used" (the lowercased enum name), and no request is sent.
        if (RewardedManager.isAlreadyRegistered(placementId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = Reason.ALREADY_USED.name.lowercase())
            )
        } else {
            isRegistered = true
            RewardedManager.registerMediationListener(placementId, listener)
            Rewarded.request(placementId)
        }
    }

    override fun onShowed(activity: Activity) {
        // Uses whatever customParams holds at this moment, which is empty if onAvailable has not
        // yet run.
        Rewarded.show(placementId, ShowOptions().apply {
            customParameters = customParams
        }, activity)
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.fairBidPostbid) { "$tag onDestroy placementId: $placementId" }
        if (isRegistered) {
            RewardedManager.unregisterMediationListener(placementId)
        }
    }
}
