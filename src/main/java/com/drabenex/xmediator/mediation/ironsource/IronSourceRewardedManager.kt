/*
 * Singleton that receives the SDK's demand-only rewarded events for all instance ids. Each
 * callback looks up the RewardedAdapterListener for the event's instance id through the inherited
 * getInstance and repeats the same call on it. When no listener is found, the safe call drops the
 * event. Adapters add and remove their listeners in onLoad and onDestroy.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceRewardedManager : IronSourceManager<RewardedAdapterListener>(),
    ISDemandOnlyRewardedVideoListener {

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        // The SDK error object is passed on unchanged, so the adapter can read its code and
        // message.
        getInstance(instanceId)?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(
        instanceId: String,
        error: IronSourceError
    ) {
        getInstance(instanceId)?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdClicked(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdRewarded(instanceId)
    }
}
