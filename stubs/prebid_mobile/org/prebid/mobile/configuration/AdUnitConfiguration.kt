// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.configuration

/** What an ad unit asks for: its format and, for a banner, its size in dp. */
class AdUnitConfiguration {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    var adFormat: AdFormat = AdFormat.BANNER
    var width: Int = 0
    var height: Int = 0
}
