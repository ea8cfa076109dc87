/*
 * Loads an interstitial or rewarded ad of a Unity placement through the static UnityAds load and
 * show calls. Their callbacks are mapped onto the inherited load, show and reward listeners. The
 * loaded flag is the only readiness state: the load callback sets it, and a show or a destroy
 * clears it. A new SDK listener object is made for each load call and each show call.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

/**
 * An interstitial or rewarded ad of a Unity placement. With [uniqueRequestIdEnabled] its load and show carry an
 * id of their own, so that other ads of the same placement don't take its place.
 */
internal class UnityFullscreenAdapter(
    private val loadParams: UnityLoadParams,
    private val uniqueRequestIdEnabled: Boolean,
) : RewardedAdapter() {

    /**
     * One id per adapter instance is used for both its load and its show, so the two match. It is
     * null when the feature is off, and then no id is set.
     */
    private val objectId: String? = if (uniqueRequestIdEnabled) UUID.randomUUID().toString() else null
    private var loaded = false
    private val tag = "Fullscreen"

    override fun isReady(): Boolean = loaded

    override fun onLoad() {
        XMediatorLogger.debug(Category.unity) { "$tag: onLoad ${loadParams.placementId} objectId: $objectId" }
        // With no objectId the options stay empty, and the placement id alone names the ad.
        val options = UnityAdsLoadOptions().apply { objectId?.let { setObjectId(it) } }
        UnityAds.load(loadParams.placementId, options, loadListener())
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.unity) { "$tag: onShowed ${loadParams.placementId}" }
        // Cleared before showing, so isReady is false from the show onward, whether the show then
        // succeeds or fails.
        loaded = false
        val options = UnityAdsShowOptions().apply { objectId?.let { setObjectId(it) } }
        UnityAds.show(activity, loadParams.placementId, options, showListener())
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.unity) { "$tag: onDestroy ${loadParams.placementId}" }
        loaded = false
    }

    private fun loadListener() = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.unity) { "$tag: onUnityAdsAdLoaded $placementId" }
            loaded = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
            XMediatorLogger.warning(Category.unity) { "$tag: onUnityAdsFailedToLoad $placementId $error -> $message" }
            // Load failures pass on the error's enum name and the SDK message.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name, reason = message))
        }
    }

    private fun showListener() = object : IUnityAdsShowListener {
        override fun onUnityAdsShowStart(placementId: String) {
            XMediatorLogger.debug(Category.unity) { "$tag: onUnityAdsShowStart $placementId" }
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            XMediatorLogger.debug(Category.unity) { "$tag: onUnityAdsShowClick $placementId" }
            showListener?.onClicked()
        }

        override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
            XMediatorLogger.debug(Category.unity) { "$tag: onUnityAdsShowComplete $placementId $state" }
            // Only a COMPLETED show grants the reward; a skipped one is dismissed without it.
            // Dismissal is reported after the reward.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
            XMediatorLogger.warning(Category.unity) { "$tag: onUnityAdsShowFailure $placementId $error -> $message" }
            // Show failures carry only the error's enum name; the SDK message is logged but not
            // passed on.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.name))
        }
    }
}
