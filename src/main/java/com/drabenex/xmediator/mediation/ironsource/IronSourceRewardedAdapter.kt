/*
 * Connects one IronSource demand-only rewarded instance, identified by loadParams.instanceId, to
 * the mediation RewardedAdapter contract. onLoad installs the shared IronSourceRewardedManager as
 * the SDK's rewarded listener and registers this adapter's inner Listener under the instance id.
 * It then asks the SDK to load, with or without an ad payload. SDK events come back through the
 * manager to Listener, which forwards them to the load, show and reward listeners inherited from
 * RewardedAdapter. onDestroy unregisters that same Listener.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    internal val loadParams: IronSourceLoadParams
) : RewardedAdapter() {

    /**
     * The one Listener instance per adapter; the same object is passed to registerAdapter in
     * onLoad and to unregisterAdapter in onDestroy.
     */
    private val listener = Listener()

    /**
     * Readiness comes from the SDK by instance id, not from any state kept in this adapter.
     */
    override fun isReady(): Boolean = IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onLoad() {
        // This runs on every load, before the activity check; the manager gets events for every
        // instance and routes each one by its instance id.
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

        // The activity is held weakly; if it has been collected, the load fails at once with
        // MISSING_ACTIVITY and nothing is registered.
        val activity = activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
            return
        }
        // When registration returns false, no SDK load is requested and the load fails with
        // ALREADY_LOADED.
        if (IronSourceRewardedManager.registerAdapter(loadParams.instanceId, listener)) {
            // A non-null payload selects the load that takes ad markup; otherwise the plain
            // instance load is used.
            if (loadParams.payload != null) {
                IronSource.loadISDemandOnlyRewardedVideoWithAdm(
                    activity,
                    loadParams.instanceId,
                    loadParams.payload
                )
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
            }
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
        }
    }

    /**
     * Shows by instance id only; the outcome arrives later through Listener's opened, closed or
     * show-failed callbacks.
     */
    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    /**
     * This is the counterpart of the registration in onLoad, keyed by the same instance id and
     * Listener.
     */
    override fun onDestroy() {
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * This is an inner class, so it can reach the enclosing adapter's listeners; every forward is
     * a safe call, so an event that comes before a listener is set is dropped.
     */
    inner class Listener : RewardedAdapterListener {

        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) {
                "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            // The SDK error code and message both go into RequestFailed, after the message has
            // been logged with the load params.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage
                )
            )
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) {
                "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            // Show failures carry only the error code; the message goes only to the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onRewardedVideoAdRewarded(instanceId: String) {
            // The reward goes to rewardListener, which is separate from the showListener used for
            // open, close and click.
            rewardListener?.onEarnReward()
        }
    }
}
