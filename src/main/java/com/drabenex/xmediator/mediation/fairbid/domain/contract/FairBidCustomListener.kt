/*
 * Receives ad events for a placement: the availability callbacks must be implemented, while show,
 * reward, click and hide callbacks default to doing nothing.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.contract

import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidResult

internal interface FairBidCustomListener {
    fun onAvailable(fairBidResult: FairBidResult.Success)
    fun onUnavailable(fairBidResult: FairBidResult.Error)
    fun onShow(fairBidResult: FairBidResult.Success) {}
    fun onShowFailure(fairBidResult: FairBidResult.Error) {}
    fun onEarnReward(placementId: String) {}
    fun onClick(placementId: String) {}
    fun onHide(placementId: String) {}
}
