// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.bidding.listeners

import org.prebid.mobile.api.exceptions.AdException

interface DisplayViewListener {
    fun onAdLoaded()

    fun onAdDisplayed()

    fun onAdFailed(exception: AdException)

    fun onAdClicked()

    fun onAdClosed()
}
