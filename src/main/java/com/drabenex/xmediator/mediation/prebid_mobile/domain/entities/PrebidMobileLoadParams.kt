/*
 * Validates one instance's params into PrebidMobileLoadParams and returns an Either, so a bad
 * config becomes a load error rather than an exception.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile

/**
 * An instance's params: [adm] is the bid response the mediation server's auction won with.
 */
internal data class PrebidMobileLoadParams(
    val adm: String,
    val isRewarded: Boolean,
    val vastStrategy: String?,
) {
    companion object {
        fun createFrom(
            params: Map<String, Any?>,
            isRewarded: Boolean = false,
            logTag: String,
        ): Either<AdapterLoadError, PrebidMobileLoadParams> {
            val adm = params["adm"]?.toString()
            // Every value is read through toString, so a missing, empty or whitespace adm such as
            // "  " fails with InvalidConfiguration, and the whole map is logged.
            if (adm.isNullOrBlank()) {
                XMediatorLogger.error(Category.prebidMobile) { "$logTag PrebidMobileLoadParams: no adm in $params" }
                return error(AdapterLoadError.InvalidConfiguration)
            }
            // isRewarded keeps its default of false unless the caller passes it; vast_strategy is
            // optional and stays null when absent.
            return success(PrebidMobileLoadParams(adm, isRewarded, params["vast_strategy"]?.toString()))
        }
    }
}
