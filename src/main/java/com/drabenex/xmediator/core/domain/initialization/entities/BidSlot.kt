package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * A placement's slot in client-side bidding: the network's own placement id ([bidID]) and the
 * partners its auction may answer with.
 */
data class BidSlot(
    val bidID: String,
    val bidType: String,
    val adType: String,
    val bidPartners: List<BidPartner>? = null,
)

data class BidPartner(val id: String, val name: String?)
