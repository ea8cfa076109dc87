/*
 * Helpers that read the bid's partner id from a string map, build the parameters sent to the
 * server, and look up a tracking name among the configured bid partners.
 */
@file:JvmName("ParamParserKt")

package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

const val HELIUM_PARTNER_ID_KEY = "partner_id"
const val AUCTION_ID_KEY = "auction_id"
const val WINNER_PARTNER_ID_KEY = "winner_partner_id"

fun Map<String, String>.getPartnerId() = this[HELIUM_PARTNER_ID_KEY]
/**
 * Given {"partner_id":"p1"} and loadId "L", this returns
 * {"winner_partner_id":"p1","auction_id":"L"}. A missing partner id becomes "unknown", and a null
 * loadId leaves out auction_id.
 */
fun Map<String, String>.toServerParams(loadId: String?): Map<String, String> =
    mutableMapOf(WINNER_PARTNER_ID_KEY to (getPartnerId() ?: "unknown")).apply {
        loadId?.let {
            this+= AUCTION_ID_KEY to it
        }
    }

fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? {
    val bidPartners = bidderConfiguration.bidSlot.bidPartners ?: return null
    // A missing partner id becomes "", which matches only a bid partner whose id is empty.
    val partnerId = getPartnerId().orEmpty()

    return bidPartners.find { it.id == partnerId }?.name
}
