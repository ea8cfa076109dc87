package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @get:Rule
    val mediation = MediationServerRule()

    private class Recorder : Interstitial.Listener {
        val events = mutableListOf<String>()
        var loaded: LoadResult? = null
        var failed: Pair<LoadError, LoadResult?>? = null
        var impression: ImpressionData? = null

        override fun onLoaded(loadResult: LoadResult) {
            loaded = loadResult
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            failed = loadError to loadResult
        }

        override fun onShowed() {
            events += "showed"
        }

        override fun onImpression(impressionData: ImpressionData) {
            impression = impressionData
            events += "impression"
        }

        override fun onClicked() {
            events += "clicked"
        }

        override fun onDismissed() {
            events += "dismissed"
        }

        override fun onFailedToShow(showError: ShowError) {
            events += "failed to show: $showError"
        }
    }

    @Test
    fun loadsFromTheSecondInstanceWhenTheFirstFailsThenShowsWithItsCallbacksInOrder() {
        val activity = mediation.activity()
        val creations = listOf(
            { Interstitial.create(activity, "chinchon-interstitial") },
            { Rewarded.create(activity, "chinchon-rewarded") },
            { Banner.create(activity, "chinchon-banner", Banner.Size.Phone) },
        )
        for (create in creations) {
            val notInitialized = assertThrows(IllegalStateException::class.java) { create() }
            assertEquals("XMediator has not been initialized yet. Make sure to call XMediator.initialize()", notInitialized.message)
        }

        var init: InitResult? = null
        XMediatorSdk.initialize(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId

        val listener = Recorder()
        val interstitial = Interstitial.create(activity, "chinchon-interstitial")
        interstitial.setListener(listener)
        interstitial.show(activity)
        interstitial.load()
        interstitial.show(activity)
        assertEquals(listOf("failed to show: Not requested.", "failed to show: Is loading."), listener.events)

        val loaded = mediation.await { listener.loaded }
        val (premium, standard) = loaded.instances
        assertEquals("fyber-interstitial-premium", premium.information.id)
        assertEquals("INVALID_INPUT", ((premium as InstanceResult.Failure).error as InstanceError.LoadFailed).reason)
        assertEquals("fyber-interstitial", (standard as InstanceResult.Success).information.id)
        assertTrue(interstitial.isReady())

        listener.events.clear()
        interstitial.show(activity)
        mediation.await { listener.events.takeIf { "dismissed" in it } }
        assertEquals(listOf("showed", "impression", "clicked", "dismissed"), listener.events)
        assertEquals(2.5f, listener.impression!!.ecpm)
        assertEquals("Fyber", listener.impression!!.networkName)
        assertEquals("chinchon-interstitial", listener.impression!!.placementId)
        assertFalse(interstitial.isReady())

        val notified = mediation.await {
            mediation.server.events(sessionId).filter { it.getString("placementId") == "chinchon-interstitial" }
                .takeIf { events -> events.any { it.getString("event") == "click" } }
        }
        assertEquals(listOf("created", "load", "impression", "click"), notified.map { it.getString("event") })
        assertEquals(loaded.lifecycleId, notified[1].getString("lifecycleId"))
        assertEquals("fyber-interstitial", notified[1].getString("instanceId"))

        // A used ad is gone; the next one fails to show in a finishing activity.
        listener.events.clear()
        interstitial.show(activity)
        listener.loaded = null
        interstitial.load()
        mediation.await { listener.loaded }
        val leaving = mediation.activity().also { it.finish() }
        interstitial.show(leaving)
        assertEquals(listOf("failed to show: Not requested.", "failed to show: ShowFailed(adapterCode=-1, errorName=null)"), listener.events)
        val sent = mediation.await {
            mediation.server.events(sessionId).map { it.getString("event") }.takeIf { "show_error" in it }
        }
        assertFalse("earned_reward" in sent)

        val unfilled = Recorder()
        Interstitial.create(activity, "chinchon-interstitial-unfilled").apply { setListener(unfilled) }.load()
        val (noFill, noFillResult) = mediation.await { unfilled.failed }
        assertEquals(LoadError.NoFill, noFill)
        val errors = noFillResult!!.instances.map { (it as InstanceResult.Failure).error }
        assertTrue(errors[0] is InstanceError.LoadFailed)
        assertTrue(errors[1] is InstanceError.InvalidConfiguration)

        val unknown = Recorder()
        Interstitial.create(activity, "chinchon-no-such-placement").apply { setListener(unknown) }.load()
        val (requestFailed, noResult) = mediation.await { unknown.failed }
        assertEquals(LoadError.RequestFailed(HttpError.Unexpected("HTTP 404")), requestFailed)
        assertNull(noResult)
    }
}
