/*
 * Turns validated load params into the ad unit configuration and the parsed bid response that the
 * Prebid renderers take. The outcome is reported through a callback rather than a return value.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.domain.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * What the Prebid renderers take: the ad unit and the bid response read from the load params' adm.
 */
internal class PrebidMobileParams(
    val adUnitConfiguration: AdUnitConfiguration,
    val bidResponse: BidResponse,
) {
    companion object {
        /**
         * The callback is called once, synchronously, before createFrom returns.
         */
        fun createFrom(
            loadParams: PrebidMobileLoadParams,
            width: Int,
            height: Int,
            isBanner: Boolean,
            callback: (Either<AdapterLoadError, PrebidMobileParams>) -> Unit,
        ) {
            val configuration = AdUnitConfiguration().apply {
                // Banner takes precedence: isBanner true gives BANNER whatever isRewarded says.
                // isBanner false with isRewarded true gives REWARDED, and otherwise the format is
                // INTERSTITIAL.
                adFormat = when {
                    isBanner -> AdUnitConfiguration.AdFormat.BANNER
                    loadParams.isRewarded -> AdUnitConfiguration.AdFormat.REWARDED
                    else -> AdUnitConfiguration.AdFormat.INTERSTITIAL
                }
                this.width = width
                this.height = height
            }
            // The adm is parsed here together with the configuration built above. A parse failure
            // becomes RequestFailed named invalid_adm, with the parse error as its reason.
            val bidResponse = BidResponse(loadParams.adm, configuration)
            callback(
                if (bidResponse.hasParseError()) {
                    error(AdapterLoadError.RequestFailed(errorName = "invalid_adm", reason = bidResponse.parseError))
                } else {
                    success(PrebidMobileParams(configuration, bidResponse))
                }
            )
        }
    }
}
