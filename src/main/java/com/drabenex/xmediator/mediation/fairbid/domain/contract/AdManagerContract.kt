/*
 * Declares per-placement registration and removal of listeners, keeping mediation and bidding
 * listeners as separate registrations, plus a check for an existing registration.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.contract

internal interface AdManagerContract {
    fun isAlreadyRegistered(placementId: String): Boolean
    fun registerMediationListener(
        placementId: String,
        listener: FairBidCustomListener,
    )
    fun registerBiddingListener(
        placementId: String,
        listener: FairBidCustomListener,
    )
    fun unregisterBiddingListener(placementId: String)
    fun unregisterMediationListener(placementId: String)
}
