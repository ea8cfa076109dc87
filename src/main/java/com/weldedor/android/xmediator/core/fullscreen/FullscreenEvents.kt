/*
 * Bridges one placement's ad-SDK callbacks to two receivers: the app-facing notifier, which is
 * tagged with the placement id, and the auto-loading listener. Load failures reach only the
 * auto-loading listener, which retries; the app is not told about them. A failed show counts as a
 * dismissal, so the used ad is replaced either way. The wrappers subclass this class as anonymous
 * listeners, and the rewarded wrapper reads the protected members to add its reward event.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.weldedor.android.xmediator.core.api.FullscreenListener

/**
 * Passes one placement's ad events to the app's listeners and to its auto-loading.
 */
internal open class FullscreenEvents<L : FullscreenListener>(
    protected val placementId: String,
    private val autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    protected val eventNotifier: FullscreenEventNotifier<L>,
) : LoadListener, ShowListener {

    override fun onLoaded(loadResult: LoadResult) {
        // Auto-loading is told first, so the wrapper's eCPM already holds the new value when the
        // app's notifier runs.
        autoLoadingFullscreenListener.onLoaded(loadResult)
        eventNotifier.onLoaded(placementId, loadResult)
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        // The error and partial result are dropped; only the retry counter and its delay react to
        // the failure.
        autoLoadingFullscreenListener.onFailedToLoad()
    }

    override fun onShowed() = eventNotifier.onShowed(placementId)

    override fun onDismissed() {
        // The app hears of the dismissal before auto-loading destroys the ad and starts loading
        // the next one.
        eventNotifier.onDismissed(placementId)
        autoLoadingFullscreenListener.onDismissed()
    }

    override fun onFailedToShow(showError: ShowError) {
        eventNotifier.onFailedToShow(placementId, showError)
        // A failed show also uses the ad up, so it triggers the same replace-and-reload as a
        // normal dismissal.
        autoLoadingFullscreenListener.onDismissed()
    }

    override fun onClicked() = eventNotifier.onClicked(placementId)

    /**
     * Impression data is forwarded without the placement id.
     */
    override fun onImpression(impressionData: ImpressionData) = eventNotifier.onImpression(impressionData)
}
