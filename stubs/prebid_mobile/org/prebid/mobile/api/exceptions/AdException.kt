// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.api.exceptions

class AdException(type: String, message: String) : Exception("$type: $message") {
    companion object {
        const val INTERNAL_ERROR = "SDK internal error"
    }
}
