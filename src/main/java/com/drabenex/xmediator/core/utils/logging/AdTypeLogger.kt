/*
 * Sends ad-scoped messages to XMediatorLogger with the uuid in parentheses before each message.
 * When the ad type name matches a known AdType long name, the message goes under that shared
 * Category.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class AdTypeLogger(private val adType: String, private val uuid: String) {
    fun log(verbosity: Level, message: () -> String) {
        val adType = when (adType) {
            AdType.BANNER.longName -> Category.Banner
            AdType.INTERSTITIAL.longName -> Category.Interstitial
            AdType.REWARDED.longName -> Category.Rewarded
            else -> Category(adType)
        }
        when (verbosity) {
            Level.DEBUG -> XMediatorLogger.debug(adType) { "($uuid) ${message()}" }
            Level.INFO -> XMediatorLogger.info(adType) { "($uuid) ${message()}" }
            Level.WARN -> XMediatorLogger.warning(adType) { "($uuid) ${message()}" }
            Level.ERROR -> XMediatorLogger.error(adType) { "($uuid) ${message()}" }
        }
    }
}
