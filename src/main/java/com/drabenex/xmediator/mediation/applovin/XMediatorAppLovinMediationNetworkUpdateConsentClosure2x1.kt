package com.drabenex.xmediator.mediation.applovin

/**
 * ## XMediatorAppLovinMediationNetworkUpdateConsentClosure2x1
 *
 * Log message for the Do Not Sell setting.
 *
 * @property value The value of the Do Not Sell setting.
 */
internal class XMediatorAppLovinMediationNetworkUpdateConsentClosure2x1(private val value: Boolean) : () -> String {
    override fun invoke() = "Setting setDoNotSell with value: $value"
}
