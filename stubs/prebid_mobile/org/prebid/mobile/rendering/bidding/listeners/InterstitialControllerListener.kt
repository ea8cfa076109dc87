// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.rendering.bidding.listeners

import org.prebid.mobile.api.exceptions.AdException

interface InterstitialControllerListener {
    fun onInterstitialReadyForDisplay()

    fun onInterstitialFailedToLoad(exception: AdException)

    fun onInterstitialDisplayed()

    fun onInterstitialClicked()

    fun onUserEarnedReward()

    fun onInterstitialClosed()
}
