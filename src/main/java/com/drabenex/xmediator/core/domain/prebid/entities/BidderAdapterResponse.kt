package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * A client bidder's bid.
 *
 * @property price the bid's eCPM, if the network tells it
 * @property localParams what the network's adapter needs to show the bid's ad, given to it with the instance's params
 * @property serverParams what the mediation server needs to know about the bid
 * @property trackName the name of the partner whose bid won, if any
 */
data class BidderAdapterResponse(
    val price: Float?,
    val localParams: Map<String, Any?>,
    val serverParams: Map<String, String> = emptyMap(),
    val bidType: String,
    val trackName: String? = null,
)
