/*
 * Wraps rewarded fullscreen ads in a logging facade. Each public call writes a log line under the
 * RewardedAds category. It then forwards to the FullscreenAds instance for loading, readiness and
 * showing, or to the FullscreenEventNotifier to register listeners. When a show attempt fails, the
 * error is logged at a level chosen by its kind and passed to registered listeners through
 * onFailedToShow before the call returns.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

class RewardedAds internal constructor(
        private val eventNotifier: FullscreenEventNotifier<Listener>,
        private val rewardedAds: FullscreenAds<Rewarded>,
) {
    /**
     * Listeners get the shared fullscreen callbacks plus onEarnedReward. They are stored in
     * eventNotifier through addListener and stay there until removeListener is called with the
     * same instance.
     */
    interface Listener : FullscreenListener {
        fun onEarnedReward(placementId: String)
    }

    fun show(activity: Activity) {
        XMediatorLogger.info(category = Category.rewardedAds) {
            "Show any rewarded"
        }
        // In this overload rewardedAds chooses the ad, so a failure has no placement to report and
        // is sent to listeners under EMPTY_PLACEMENT_ID.
        when (val result = rewardedAds.show(activity)) {
            is Either.Error -> {
                logShowError(EMPTY_PLACEMENT_ID, result.error)
                eventNotifier.onFailedToShow(EMPTY_PLACEMENT_ID, result.error)
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(category = Category.rewardedAds) {
            "Show rewarded for placementId $placementId"
        }
        // The failure is logged before listeners are notified, so the log entry is written even if
        // a listener throws.
        when (val result = rewardedAds.show(placementId, activity)) {
            is Either.Error -> {
                logShowError(placementId, result.error)
                eventNotifier.onFailedToShow(placementId, result.error)
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(category = Category.rewardedAds) {
            "Called #addListener: $listener"
        }
        eventNotifier.addListener(listener)
    }

    fun isReady(): Boolean {
        XMediatorLogger.info(category = Category.rewardedAds) {
            "Is any rewarded ready"
        }
        return rewardedAds.isReady()
    }

    fun isReady(placementId: String): Boolean {
        XMediatorLogger.info(category = Category.rewardedAds) {
            "Is rewarded ready for placementId $placementId"
        }
        return rewardedAds.isReady(placementId)
    }

    /**
     * load returns nothing to the caller. Whether the placement became available is read later
     * through isReady(placementId) before calling show.
     */
    fun load(placementId: String) {
        XMediatorLogger.info(category = Category.rewardedAds) {
            "Load ad with placementId $placementId"
        }
        rewardedAds.load(placementId)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(category = Category.rewardedAds) {
            "Called #removeListener: $listener"
        }
        eventNotifier.removeListener(listener)
    }

    // Loading is logged as info, any other show error as a warning
    private fun logShowError(placementId: String, error: ShowError) {
        when (error) {
            ShowError.NotRequested -> XMediatorLogger.warning(category = Category.rewardedAds) {
                "Show error for placementId $placementId: $error"
            }
            ShowError.Loading -> XMediatorLogger.info(category = Category.rewardedAds) {
                "Show error for placementId $placementId: $error"
            }
            else -> XMediatorLogger.warning(category = Category.rewardedAds) {
                "Show error for placementId $placementId: $error"
            }
        }
    }

    companion object {
        private const val EMPTY_PLACEMENT_ID = ""
    }
}

/**
 * Builds a new Category each time it is read. Every log call in RewardedAds goes through it, so
 * all of the class's messages share the "RewardedAds" category name.
 */
private val Category.Companion.rewardedAds: Category
    get() = Category("RewardedAds")
