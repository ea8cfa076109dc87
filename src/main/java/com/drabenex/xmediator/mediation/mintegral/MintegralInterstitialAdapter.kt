/*
 * An interstitial adapter that passes loading and showing to a FullScreenCustomAdapter and allows
 * only one live instance per unit ID. onLoad claims the unit ID in a set shared by all instances
 * of this class, and onDestroy releases it only if this instance made the claim. Listeners are
 * passed on when each call runs.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : InterstitialAdapter() {

    private var wasAdded = false

    companion object {
        /**
         * Shared by every interstitial instance but separate from the rewarded adapter's set, so
         * the same unit ID can be loaded by both.
         */
        private val adUnitsInUse = hashSetOf<String>()
    }

    override fun isReady(): Boolean {
        return fullScreenCustomAdapter.isReady()
    }

    override fun onLoad() {
        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "MISSING_ACTIVITY"
                )
            )
        } else if (adUnitsInUse.contains(unitId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "ALREADY_LOADED"
                )
            )
        } else {
            // Lets onDestroy tell an instance that claimed the unit ID from one that was rejected,
            // so a rejected duplicate cannot free another instance's claim.
            wasAdded = true
            adUnitsInUse.add(unitId)
            loadFullscreen(activity)
        }
    }

    private fun loadFullscreen(activity: Activity) {
        fullScreenCustomAdapter.setLoadListener(loadListener)
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }
}
