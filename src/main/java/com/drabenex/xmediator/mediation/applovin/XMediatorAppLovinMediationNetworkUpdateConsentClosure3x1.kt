package com.drabenex.xmediator.mediation.applovin

/**
 * ## XMediatorAppLovinMediationNetworkUpdateConsentClosure3x1
 *
 * Log message for the Child Directed setting.
 *
 * @property value The value of the Child Directed setting.
 */
internal class XMediatorAppLovinMediationNetworkUpdateConsentClosure3x1(private val value: Boolean) : () -> String {
    override fun invoke() = "Setting setIsChildDirected with value: $value"
}
