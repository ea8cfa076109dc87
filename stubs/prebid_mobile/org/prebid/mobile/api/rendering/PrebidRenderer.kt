// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.api.rendering

/** The SDK's own renderer of display and video creatives. */
class PrebidRenderer {
    val name: String = "PrebidRenderer"
}
