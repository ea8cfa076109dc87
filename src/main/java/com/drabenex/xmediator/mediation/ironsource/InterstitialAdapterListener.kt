/*
 * Callbacks of ironSource demand-only interstitials. Each names the ironSource instance it
 * concerns, and load and show failures also carry ironSource's error.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.logger.IronSourceError

internal interface InterstitialAdapterListener {
    fun onInterstitialAdReady(instanceId: String)
    fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdOpened(instanceId: String)
    fun onInterstitialAdClosed(instanceId: String)
    fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdClicked(instanceId: String)
}
