package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Entry point for the xMediator SDK Interstitial API.
 */
public class InterstitialAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val interstitialAds: FullscreenAds<Interstitial>,
) {
    /**
     * Load an interstitial with that placement id.
     */
    public fun load(placementId: String) {
        XMediatorLogger.info(Category.interstitialAds) { "Load ad with placementId $placementId" }
        interstitialAds.load(placementId)
    }

    /**
     * Show any interstitial that has been requested before.
     *
     * Failures are logged and notified to the listeners with an empty placement id.
     */
    public fun show(activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { "Show any interstitial" }
        interstitialAds.show(activity)
            .onError { error ->
                val errorPlacementId = ""
                logShowError(errorPlacementId, error)
                eventNotifier.onFailedToShow(errorPlacementId, error)
            }
    }

    /**
     * Show an interstitial with that placement id.
     *
     * Failures are logged and notified to the listeners.
     */
    public fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.interstitialAds) { "Show interstitial for placementId $placementId" }
        interstitialAds.show(placementId, activity)
            .onError { error ->
                logShowError(placementId, error)
                eventNotifier.onFailedToShow(placementId, error)
            }
    }

    /**
     * Checks whether any interstitial is ready.
     *
     * @return true iff an interstitial is ready to be shown.
     */
    public fun isReady(): Boolean {
        XMediatorLogger.info(Category.interstitialAds) { "Is any interstitial ready" }
        return interstitialAds.isReady()
    }

    /**
     * Checks whether an interstitial with that placement ID is ready.
     *
     * @return true iff the interstitial is ready to be shown.
     */
    public fun isReady(placementId: String): Boolean {
        XMediatorLogger.info(Category.interstitialAds) { "Is interstitial ready for placementId $placementId" }
        return interstitialAds.isReady(placementId)
    }

    /**
     * Add a listener to receive events. Remove it via [InterstitialAds.removeListener].
     *
     * @param listener a [InterstitialAds.Listener] to be called.
     */
    public fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { "Called #addListener: $listener" }
        eventNotifier.addListener(listener)
    }

    /**
     * Remove a previously added listener.
     *
     * @param listener a [InterstitialAds.Listener] to be removed.
     */
    public fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.interstitialAds) { "Called #removeListener: $listener" }
        eventNotifier.removeListener(listener)
    }

    // A still loading ad is logged as info, every other show error as a warning.
    private fun logShowError(placementId: String, error: ShowError) {
        when (error) {
            ShowError.NotRequested ->
                XMediatorLogger.warning(Category.interstitialAds) { "Show error for placementId $placementId: $error" }
            ShowError.Loading ->
                XMediatorLogger.info(Category.interstitialAds) { "Show error for placementId $placementId: $error" }
            else ->
                XMediatorLogger.warning(Category.interstitialAds) { "Show error for placementId $placementId: $error" }
        }
    }

    public companion object

    public interface Listener : FullscreenListener
}

private val Category.Companion.interstitialAds: Category
    get() = Category("InterstitialAds")
