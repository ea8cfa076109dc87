/*
 * Reads the settings of a Google ad load from the mediation server's params map. createFrom needs
 * a non-blank adunit_id; without one it logs the whole map and returns InvalidConfiguration. Every
 * other key is optional and falls back to null, false or the mediation name XMediator, and the
 * consent comes from Consent.createFrom.
 */
package com.drabenex.xmediator.mediation.google_ads.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.utils.google
import org.json.JSONObject

data class GoogleLoadParams(
    val adunitId: String,
    val mediationName: String,
    val consent: Consent,
    val auctionId: String?,
    val adStringUrl: String?,
    val adString: String?,
    val useReportedEcpm: Boolean,
    val customTargeting: Map<String, String>?,
    val blockDescendantsFocusability: Boolean,
    val isTest: Boolean,
    val uuid: String?,
    val partnerName: String?,
    val iid: String?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, GoogleLoadParams> {
            val adunitId = params["adunit_id"] as? String
            // isNullOrBlank also rejects an empty or all-space id, and a value that is not a
            // String has already become null.
            if (adunitId.isNullOrBlank()) {
                XMediatorLogger.error(Category.google) { "GoogleLoadParams: no adunit_id in $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            }
            // Flags parse with toString().toBoolean(), so a Boolean true or "TRUE" gives true,
            // while "1", "yes" or a missing key give false. auction_id and iid accept any type
            // through toString, so 42 becomes "42", while the other text fields turn a value that
            // is not a String into null. custom_targeting is read only from a JSONObject, each
            // value turned into a string: {"a":1} gives a map of "a" to "1".
            return success(
                GoogleLoadParams(
                    adunitId = adunitId,
                    mediationName = params["mediation_name"] as? String ?: "XMediator",
                    consent = Consent.createFrom(params),
                    auctionId = params["auction_id"]?.toString(),
                    adStringUrl = params["ad_string_url"] as? String,
                    adString = params["ad_string"] as? String,
                    useReportedEcpm = params["use_reported_ecpm"]?.toString()?.toBoolean() ?: false,
                    customTargeting = (params["custom_targeting"] as? JSONObject)?.let { targeting ->
                        targeting.keys().asSequence().associateWith { targeting.get(it).toString() }
                    },
                    blockDescendantsFocusability = params["block_descendants_focusability"]?.toString()?.toBoolean() ?: false,
                    isTest = params["test"]?.toString()?.toBoolean() ?: false,
                    uuid = params["uuid"] as? String,
                    partnerName = params["partner_name"] as? String,
                    iid = params["iid"]?.toString(),
                )
            )
        }
    }
}
