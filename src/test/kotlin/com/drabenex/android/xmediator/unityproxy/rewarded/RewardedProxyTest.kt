/*
 * Calls RewardedProxy's static methods from UnitySide's own thread against the MediationServerRule
 * server, with a Recorder that logs each callback's name, value and thread. The single test
 * follows one instance through a show before any load, a load with custom properties and a full
 * show. It checks the order of callbacks, the impression's fields and the thread they arrive on,
 * then loads a second placement that fails.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import com.drabenex.android.xmediator.unityproxy.UnitySide
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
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
class RewardedProxyTest {
    @get:Rule
    val mediation = MediationServerRule()

    private val unity = UnitySide(mediation)

    /**
     * The thread is kept so the test can check which thread each callback arrived on.
     */
    private class Event(val name: String, val value: Any?, val thread: Thread)

    private class Recorder : UnityRewardedListener {
        // Callbacks append from the listener thread while the test thread reads, which is why a
        // copy-on-write list is used.
        val events = CopyOnWriteArrayList<Event>()

        override fun onLoaded(loadResult: LoadResultDto) = record("onLoaded", loadResult)
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) = record("onFailedToLoad", loadError)
        override fun onShowed() = record("onShowed")
        override fun onFailedToShow(showError: ShowErrorDto) = record("onFailedToShow", showError)
        override fun onDismissed() = record("onDismissed")
        override fun onClicked() = record("onClicked")
        override fun onImpression(impressionData: ImpressionDataDto) = record("onImpression", impressionData)
        override fun onEarnedReward() = record("onEarnedReward")

        private fun record(name: String, value: Any? = null) {
            events += Event(name, value, Thread.currentThread())
        }
    }

    /**
     * Polls until an event of that name has been recorded and returns the first one.
     */
    private fun Recorder.await(name: String): Event = mediation.await { events.firstOrNull { it.name == name } }

    @Test
    fun forwardsTheEventsOfALoadAndShowOnTheBackgroundThreadAShowBeforeLoadAndAFailedLoad() {
        val activity = unity.start()
        val listener = Recorder()

        // The returned instance id is what every later static call uses to reach this ad.
        val instanceId = unity.call { RewardedProxy.create(activity, "chinchon-rewarded", false, false, listener) }
        // Shown before any load, which only reports an error and leaves the ad not ready.
        unity.call { RewardedProxy.show(instanceId, activity) }

        assertEquals(ShowErrorDto("NotRequested", "Not requested."), listener.await("onFailedToShow").value)
        assertFalse(unity.call { RewardedProxy.isReady(instanceId) })

        unity.call { RewardedProxy.load(instanceId, CustomPropertiesDto(mapOf("level" to 3))) }

        val loaded = listener.await("onLoaded").value as LoadResultDto
        // The load result lists one instance, compared here by its type and id.
        assertEquals(listOf("success" to "fyber-rewarded"), loaded.instances.map { it.type to it.id })
        assertTrue(unity.call { RewardedProxy.isReady(instanceId) })

        unity.call { RewardedProxy.show(instanceId, activity) }

        // Waiting for the dismissal, the last callback, lets the whole order be compared at once.
        listener.await("onDismissed")
        assertEquals(
            listOf("onFailedToShow", "onLoaded", "onShowed", "onImpression", "onClicked", "onEarnedReward", "onDismissed"),
            listener.events.map { it.name },
        )
        // Index 3 is onImpression in the order just checked.
        val impression = listener.events[3].value as ImpressionDataDto
        assertEquals("Fyber", impression.networkName)
        assertEquals(4.0f, impression.ecpm)
        assertEquals("chinchon-rewarded", impression.placementId)
        assertEquals(loaded.waterfallId, impression.waterfallResult.waterfallId)
        // Every callback, from the failed show to the dismissal, ran on the one thread the
        // background executor uses.
        assertEquals(setOf(unity.listenerThread()), listener.events.map { it.thread }.toSet())
        // A shown ad is no longer ready, so a new load is needed before the next show.
        assertFalse(unity.call { RewardedProxy.isReady(instanceId) })

        val unknown = Recorder()
        val unknownId = unity.call { RewardedProxy.create(activity, "chinchon-unknown", false, false, unknown) }
        // A placement the server does not fill, loaded with no custom properties.
        unity.call { RewardedProxy.load(unknownId, null) }

        assertEquals("RequestFailed", (unknown.await("onFailedToLoad").value as LoadErrorDto).type)
    }
}
