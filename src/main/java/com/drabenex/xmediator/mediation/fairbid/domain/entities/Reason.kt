/*
 * Tells ALREADY_USED apart from every other cause carried by FairBidResult.Error.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

enum class Reason {
    ALREADY_USED,
    OTHER
}
