/*
 * Covers the interstitial from creation through reuse. Creating any ad type before initialize
 * throws, and show before or during a load fails through the listener. The waterfall falls through
 * a failing instance to one that fills, and a show reports its callbacks to the app and its
 * tracking events to the server. The test then checks that a shown ad is used up and that a
 * finishing activity cannot show the next one. Finally it checks how a placement with no fill and
 * an unknown placement report their load errors.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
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

    @Test
    fun loadsFromTheSecondInstanceWhenTheFirstFailsThenShowsWithItsCallbacksInOrder() {
        val activity = mediation.activity()
        val creations = listOf(
            { Interstitial.create(activity, "chinchon-interstitial") },
            { Rewarded.create(activity, "chinchon-rewarded") },
            { Banner.create(activity, "chinchon-banner", Banner.Size.Phone) },
        )
        // Each create is run on its own, so all three ad types must throw this same message while
        // the core is not initialized.
        for (create in creations) {
            val notInitialized = assertThrows(IllegalStateException::class.java) { create() }
            assertEquals("XMediator has not been initialized yet. Make sure to call XMediator.initialize()", notInitialized.message)
        }

        var init: InitResult? = null
        XMediatorSdk.initialize(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId

        val listener = AdEvents()
        val interstitial = Interstitial.create(activity, "chinchon-interstitial")
        interstitial.setListener(listener)
        interstitial.show(activity)
        interstitial.load()
        interstitial.show(activity)
        // Neither early show throws. The first, before load, gives NotRequested; the second, while
        // loading, gives Loading; both arrive in listener.showErrors.
        assertEquals(listOf(ShowError.NotRequested, ShowError.Loading), listener.showErrors)

        val loaded = mediation.await { listener.loadResult }
        // Instances are listed in the order the waterfall tried them: the premium one fails with
        // "INVALID_INPUT", so the standard one fills.
        val (premium, standard) = loaded.instances
        assertEquals("fyber-interstitial-premium", premium.information.id)
        assertEquals("INVALID_INPUT", ((premium as InstanceResult.Failure).error as InstanceError.LoadFailed).reason)
        assertEquals("fyber-interstitial", (standard as InstanceResult.Success).information.id)
        assertTrue(interstitial.isReady())

        interstitial.show(activity)
        mediation.await { listener.events.takeIf { "dismissed" in it } }
        // The two "failedToShow" entries come from the early shows, so they come before "loaded".
        assertEquals(listOf("failedToShow", "failedToShow", "loaded", "showed", "impression", "clicked", "dismissed"), listener.events)
        assertEquals(2.5f, listener.impression!!.ecpm)
        assertEquals("Fyber", listener.impression!!.networkName)
        assertEquals("chinchon-interstitial", listener.impression!!.placementId)
        assertFalse(interstitial.isReady())

        val notified = mediation.await {
            mediation.server.events(sessionId).filter { it.getString("placementId") == "chinchon-interstitial" }
                .takeIf { events -> events.any { it.getString("event") == "click" } }
        }
        assertEquals(listOf("created", "load", "impression", "click"), notified.map { it.getString("event") })
        // notified[1] is the "load" event, which carries the load's lifecycleId and the id of the
        // instance that filled.
        assertEquals(loaded.lifecycleId, notified[1].getString("lifecycleId"))
        assertEquals("fyber-interstitial", notified[1].getString("instanceId"))

        // A used ad is gone; the next one fails to show in a finishing activity.
        listener.showErrors.clear()
        interstitial.show(activity)
        // loadResult is cleared so the await below waits for the new load instead of returning the
        // previous result.
        listener.loadResult = null
        interstitial.load()
        mediation.await { listener.loadResult }
        val leaving = mediation.activity().also { it.finish() }
        interstitial.show(leaving)
        // The show right after a finished show finds no ad, giving NotRequested. The new ad then
        // fails in the finishing activity with adapterCode -1, and "show_error" reaches the server
        // without any "earned_reward".
        assertEquals(listOf(ShowError.NotRequested, ShowError.ShowFailed(adapterCode = -1)), listener.showErrors)
        val sent = mediation.await {
            mediation.server.events(sessionId).map { it.getString("event") }.takeIf { "show_error" in it }
        }
        assertFalse("earned_reward" in sent)

        val unfilled = mediation.load(Interstitial.create(activity, "chinchon-interstitial-unfilled"))
        assertEquals(LoadError.NoFill, unfilled.loadError)
        // Both instances failed, the first at load and the second on its configuration, so the
        // whole load is NoFill.
        val errors = unfilled.loadResult!!.instances.map { (it as InstanceResult.Failure).error }
        assertTrue(errors[0] is InstanceError.LoadFailed)
        assertTrue(errors[1] is InstanceError.InvalidConfiguration)

        val unknown = mediation.load(Interstitial.create(activity, "chinchon-no-such-placement"))
        // The server's 404 for an unknown placement becomes RequestFailed, and no loadResult is
        // reported.
        assertEquals(LoadError.RequestFailed(HttpError.Unexpected("HTTP 404")), unknown.loadError)
        assertNull(unknown.loadResult)
    }
}
