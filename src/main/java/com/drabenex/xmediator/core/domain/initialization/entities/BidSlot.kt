package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * A placement's seat in a network's auction, as the mediation server configured it.
 *
 * @property bidID the network's id of the auction's ad unit
 * @property bidType the kind of auction the bid takes part in
 * @property adType the ad type's name, as the server names it
 * @property bidPartners the partners whose bids the network may pass on
 */
data class BidSlot(
    val bidID: String,
    val bidType: String,
    val adType: String,
    val bidPartners: List<BidPartner>? = null,
)

data class BidPartner(val id: String, val name: String?)
