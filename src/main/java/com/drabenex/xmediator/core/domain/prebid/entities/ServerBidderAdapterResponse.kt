package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * What the mediation server needs to ask a network for a bid in its place, such as a buyer id.
 */
data class ServerBidderAdapterResponse(val params: Map<String, String>)
