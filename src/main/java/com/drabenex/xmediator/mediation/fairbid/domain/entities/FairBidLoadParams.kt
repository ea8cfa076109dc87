/*
 * Turns a loosely typed parameter map into FairBid load settings. It fails with an
 * invalid-configuration error only when the placement id is missing or blank, while the other
 * fields fall back to defaults or null. The loadInfo property then exposes the creative id and
 * sub-network name for load reporting.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.utils.fairBid

internal data class FairBidLoadParams(
    val placementId: String,
    val verbose: Boolean,
    val consent: Consent,
    val auctionId: String? = null,
    val subNetworkName: String,
    val creativeId: String?
) {

    val loadInfo: AdapterLoadInfo
        get() = AdapterLoadInfo(
            creative = this.creativeId,
            instanceName = this.subNetworkName,
        )

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FairBidLoadParams> {
            val placementId = params["placement_id"] as? String
            // A missing key gives the string "null", so verbose is true only when the value's text
            // equals "true" ignoring case.
            val verbose = params["verbose"].toString().toBoolean()
            val consent = Consent.createFrom(params)
            // Unlike placement_id, any value type is accepted through toString, so a numeric 42
            // becomes "42".
            val auctionId = (params["auction_id"])?.toString()
            // An absent or non-string value becomes "unknown".
            val subNetworkName = params["sub_network_name"] as? String ?: "unknown"
            val creativeId = params["creative_id"] as? String

            // Validation runs after every field is read, so a placement id of "   " still yields
            // the error, and the log holds the whole map.
            return if (placementId.isNullOrBlank()) {
                XMediatorLogger.error(Category.fairBid) { "FairBidLoadParams: error on $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    FairBidLoadParams(
                        placementId = placementId,
                        verbose = verbose,
                        consent = consent,
                        auctionId = auctionId,
                        subNetworkName = subNetworkName,
                        creativeId = creativeId
                    )
                )
            }
        }
    }
}
