/*
 * Drives InterstitialAdsProxy through UnitySide against a MediationServerRule and checks the
 * callbacks it forwards to a UnityFullScreenListener. The listener appends each callback, with its
 * placement, value and the thread it ran on, to a copy-on-write list that the test polls through
 * mediation.await while callbacks arrive from another thread. The single test shows before any
 * load, then loads, then shows again. It then checks the order and content of the events and the
 * thread they arrived on.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.UnitySide
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.xmediator.core.api.MediationServerRule
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsProxyTest {
    @get:Rule
    val mediation = MediationServerRule()

    private val unity = UnitySide(mediation)

    private class Event(val name: String, val placementId: String, val value: Any?, val thread: Thread)

    private val events = CopyOnWriteArrayList<Event>()

    private val listener = object : UnityFullScreenListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) = record("onLoaded", placementId, loadResult)
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) =
            record("onImpression", placementId, impressionData)
        override fun onShowed(placementId: String) = record("onShowed", placementId)
        override fun onDismissed(placementId: String) = record("onDismissed", placementId)
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) =
            record("onFailedToShow", placementId, showError)
        override fun onClicked(placementId: String) = record("onClicked", placementId)

        private fun record(name: String, placementId: String, value: Any? = null) {
            events += Event(name, placementId, value, Thread.currentThread())
        }
    }

    /**
     * Gives the first recorded event of that name once mediation.await finds one, so a later event
     * with the same name is not returned.
     */
    private fun awaitEvent(name: String): Event = mediation.await { events.firstOrNull { it.name == name } }

    @Test
    fun forwardsTheEventsOfALoadAndShowOnTheBackgroundThreadAndAShowBeforeLoad() {
        val activity = unity.start()
        val placementId = "chinchon-interstitial"

        unity.call { InterstitialAdsProxy.addListener(listener) }
        // Showing before any load must fail with NotRequested and leave the proxy not ready.
        unity.call { InterstitialAdsProxy.show(placementId, activity) }

        val notRequested = awaitEvent("onFailedToShow")
        assertEquals(placementId, notRequested.placementId)
        assertEquals(ShowErrorDto("NotRequested", "Not requested."), notRequested.value)
        assertFalse(unity.call { InterstitialAdsProxy.isReady() })

        unity.call { InterstitialAdsProxy.load(placementId) }

        val loaded = awaitEvent("onLoaded").value as LoadResultDto
        // The premium instance fails and the next one succeeds, so the load result lists both in
        // waterfall order.
        assertEquals(listOf("failure" to "fyber-interstitial-premium", "success" to "fyber-interstitial"), loaded.instances.map { it.type to it.id })
        assertTrue(unity.call { InterstitialAdsProxy.isReady(placementId) })

        unity.call { InterstitialAdsProxy.show(placementId, activity) }

        awaitEvent("onDismissed")
        // The first six events cover both shows: the early failure and the full load-and-show
        // cycle. Any event recorded after the dismissal is left out.
        val shown = events.toList().take(6)
        assertEquals(
            listOf("onFailedToShow", "onLoaded", "onShowed", "onImpression", "onClicked", "onDismissed"),
            shown.map { it.name },
        )
        assertTrue(shown.all { it.placementId == placementId })
        // Index 3 is onImpression in the order asserted above.
        val impression = shown[3].value as ImpressionDataDto
        assertEquals("Fyber", impression.networkName)
        assertEquals(2.5f, impression.ecpm)
        assertEquals(placementId, impression.placementId)
        // Ties the impression to the same waterfall the load reported.
        assertEquals(loaded.waterfallId, impression.waterfallResult.waterfallId)
        // Every callback, including the failure before the load, must have run on the one thread
        // UnitySide reports as its listener thread.
        assertEquals(setOf(unity.listenerThread()), shown.map { it.thread }.toSet())
    }
}
