package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * A bid: its [price] (eCPM), the [localParams] the network's waterfall adapter gets with the
 * instance of the bid, and the [serverParams] sent to the mediation server with it.
 */
data class BidderAdapterResponse(
    val price: Float?,
    val localParams: Map<String, Any?>,
    val serverParams: Map<String, String> = emptyMap(),
    val bidType: String,
    val trackName: String? = null,
)
