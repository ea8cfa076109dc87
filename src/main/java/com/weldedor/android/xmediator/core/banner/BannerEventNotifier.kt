/*
 * Relays banner events to a set of registered listeners, posting every listener change and every
 * event as a coroutine on mainContext, which defaults to Dispatchers.Main. Because calls return
 * before their work runs, an event reaches whichever listeners are in the set when its coroutine
 * executes, not when the event arrived.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BannerEventNotifier(
    private val mainContext: CoroutineContext = Dispatchers.Main
) : BannerAds.Listener {
    /**
     * Only read or changed inside runOnMainThread blocks; being a set, registering the same
     * listener twice keeps one entry.
     */
    internal val listeners: MutableSet<BannerAds.Listener> = mutableSetOf()

    /**
     * Builds a fresh scope for each call and returns without waiting for function to run.
     */
    private fun runOnMainThread(function: () -> Unit) {
        CoroutineScope(mainContext).launch {
            function()
        }
    }

    fun addListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    override fun onClicked(placementId: String) {
        runOnMainThread {
            listeners.forEach { listener ->
                listener.onClicked(placementId)
            }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread {
            listeners.forEach { listener ->
                listener.onImpression(placementId, impressionData)
            }
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            listeners.forEach { listener ->
                listener.onLoaded(placementId, loadResult)
            }
        }
    }
}
