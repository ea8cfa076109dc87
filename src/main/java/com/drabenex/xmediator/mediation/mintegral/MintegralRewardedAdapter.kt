/*
 * A rewarded adapter that passes loading and showing to a FullScreenCustomAdapter. It rejects a
 * load of a unit ID that another live instance of this class already holds. The claim lives in a
 * companion set and is removed in onDestroy only by the instance that added it.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import java.lang.ref.WeakReference

internal class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : RewardedAdapter() {

    companion object {
        /**
         * Not shared with MintegralInterstitialAdapter, which tracks interstitial unit IDs in its
         * own companion set.
         */
        private val adUnitsInUse = hashSetOf<String>()
    }

    private var wasAdded = false

    override fun isReady(): Boolean {
        return fullScreenCustomAdapter.isReady()
    }

    override fun onLoad() {
        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            // The Activity is held weakly; if it is gone by the time onLoad runs, the load fails
            // without touching the shared set.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY")
            )
        } else if (adUnitsInUse.contains(unitId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED")
            )
        } else {
            // Without this flag, a rejected duplicate's onDestroy would remove the unit ID that a
            // live instance still holds.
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
        // Both listeners are set from their values at this moment, before show() is called.
        fullScreenCustomAdapter.setRewardedListener(rewardListener)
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
