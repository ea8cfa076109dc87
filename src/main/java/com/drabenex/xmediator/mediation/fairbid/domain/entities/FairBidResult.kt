/*
 * Models a FairBid load outcome as either a success carrying auction and impression details or an
 * error tagged with a Reason. A success can become load info or a map of custom string parameters.
 */
package com.drabenex.xmediator.mediation.fairbid.domain.entities

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.mediation.fairbid.utils.ecpm
import com.fyber.fairbid.ads.ImpressionData

sealed class FairBidResult {

    data class Success(
        val placementId: String,
        val winningPartnerId: String,
        val ecpm: Double,
        val requestId: String,
        val internalImpressionId: String,
        val impressionData: ImpressionData
    ) : FairBidResult() {

        /**
         * The reported_ecpm comes from impressionData through the ecpm extension, not from the
         * ecpm field that toCustomParams sends.
         */
        val loadInfo: AdapterLoadInfo
            get() = AdapterLoadInfo(
                creative = impressionData.creativeId,
                instanceName = winningPartnerId,
                extraInfo = mapOf(
                    "reported_ecpm" to impressionData.ecpm
                )
            )
    }

    data class Error(
        val placementId: String,
        val reason: Reason
    ) : FairBidResult()
}

fun FairBidResult.Success.toCustomParams(idfa: String): Map<String, String> = mapOf(
    "fairbid_request_id" to requestId,
    "x3m_impression_id" to internalImpressionId,
    "x3m_ecpm" to ecpm.toString(),
    "x3m_idfa" to idfa
)
