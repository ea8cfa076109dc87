/*
 * Acts as the interstitial listener given to the ironSource SDK and fans each callback out by
 * instance id to whichever adapter listener is registered for it. An id with no registered
 * listener, or whose listener has been collected, makes the callback a no-op.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceInterstitialManager :
    IronSourceManager<InterstitialAdapterListener>(),
    ISDemandOnlyInterstitialListener {

    /**
     * Every override follows this pattern: look up the listener by id and forward the same
     * arguments.
     */
    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClosed(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClicked(instanceId)
    }

    override fun onInterstitialAdReady(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdOpened(instanceId)
    }
}
