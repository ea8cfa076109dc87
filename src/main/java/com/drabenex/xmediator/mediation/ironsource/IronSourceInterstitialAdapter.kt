/*
 * Adapts ironSource demand-only interstitials to the mediator's InterstitialAdapter contract.
 * Loading points the SDK's interstitial listener at IronSourceInterstitialManager and registers
 * this adapter's Listener under its instance id. The manager then forwards SDK callbacks for that
 * id to the Listener, which relays them to the inherited load and show listeners. Destroying the
 * adapter unregisters it, so another adapter can later load the same instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {

    /**
     * Held as a field because the manager stores listeners only weakly; this strong reference
     * keeps the registration alive for the adapter's lifetime.
     */
    private val listener = Listener()

    override fun isReady(): Boolean {
        return IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)
    }

    override fun onLoad() {
        // Set on each load, before the activity check, so callbacks for every instance go through
        // the manager's lookup by instance id.
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
            return
        }
        // Registration fails while another live listener holds this instance id, so two adapters
        // never load the same instance at once; the second one reports ALREADY_LOADED instead.
        if (IronSourceInterstitialManager.registerAdapter(loadParams.instanceId, listener)) {
            // A present payload selects the load that takes ad markup; otherwise the instance is
            // loaded by id alone.
            if (loadParams.payload != null) {
                IronSource.loadISDemandOnlyInterstitialWithAdm(
                    activity,
                    loadParams.instanceId,
                    loadParams.payload
                )
            } else {
                IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
            }
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    override fun onDestroy() {
        // Removes the entry only if it still points at this adapter's listener, leaving a newer
        // registration for the same id in place.
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : InterstitialAdapterListener {

        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) {
                "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage
                )
            )
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) {
                "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(ironSourceError.errorCode)
            )
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }
    }
}
