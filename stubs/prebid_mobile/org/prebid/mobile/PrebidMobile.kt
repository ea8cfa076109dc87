// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile

/** The SDK's settings. */
object PrebidMobile {
    enum class LogLevel { NONE, DEBUG }

    enum class VastMediaSelectionStrategy { LOW_QUALITY, MEDIUM_QUALITY, HIGH_QUALITY, HIGH_LIMITED_QUALITY }

    /** How long a banner may take to render, in milliseconds. */
    @Volatile
    var bannerTimeout: Int = 6_000

    @Volatile
    var isCoppaEnabled: Boolean = false

    @Volatile
    var vastMediaSelectionStrategy: VastMediaSelectionStrategy = VastMediaSelectionStrategy.LOW_QUALITY

    @Volatile
    var logLevel: LogLevel = LogLevel.NONE
        private set

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }
}
