package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    @get:Rule
    val mediation = MediationServerRule()

    private class Recorder : Banner.Listener {
        val loaded = mutableListOf<LoadResult>()
        val impressions = mutableListOf<ImpressionData>()
        var clicks = 0
        var failed: LoadError? = null

        override fun onLoaded(loadResult: LoadResult) {
            loaded += loadResult
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            failed = loadError
        }

        override fun onImpression(impressionData: ImpressionData) {
            impressions += impressionData
        }

        override fun onClicked() {
            clicks++
        }
    }

    @Test
    fun aBannerShowsTheNetworksViewCountsItsImpressionAndRefreshesAfterItsTime() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        var init: InitResult? = null
        XMediatorSdk.initialize(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId
        fun waterfalls() = mediation.server.waterfallRequests(sessionId).size
        fun events() = mediation.server.events(sessionId).map { it.getString("event") }

        val listener = Recorder()
        val banner = Banner.create(activity, "chinchon-banner", Banner.Size.Phone)
        banner.listener = listener
        mediation.putOnScreen(activity, banner.view)
        banner.load()
        val first = mediation.await { listener.loaded.firstOrNull() }
        assertEquals("fyber-banner", first.successResultOrNull()!!.information.id)
        val firstAd = mediation.fyberBanners(banner.view).single()
        assertSame(banner.view, (firstAd.parent as View).parent)

        mediation.advance(2)
        val impression = listener.impressions.single()
        assertEquals("Fyber", impression.networkName)
        assertEquals("chinchon-banner", impression.placementId)
        firstAd.performClick()
        assertEquals(1, listener.clicks)
        mediation.await { events().takeIf { "click" in it } }
        assertEquals(listOf("created", "load", "impression", "impression_complete", "click"), events())

        // The next ad is asked for after autoLoadDelay and shown after autoRefreshDelay, both counted while on screen.
        mediation.advance(17)
        assertEquals(1, waterfalls())
        mediation.advance(2)
        mediation.await { waterfalls().takeIf { it == 2 } }
        mediation.advance(8)
        assertEquals(1, listener.loaded.size)
        mediation.advance(3)
        mediation.await { listener.loaded.getOrNull(1) }
        assertNotSame(firstAd, mediation.fyberBanners(banner.view).single())

        // Timers stand still while the app is in the background.
        screen.pause().stop()
        mediation.advance(60)
        assertEquals(2, waterfalls())
        screen.start().resume()
        mediation.advance(21)
        mediation.await { waterfalls().takeIf { it == 3 } }

        banner.destroy()
        assertThrows(IllegalStateException::class.java) { banner.view }
        banner.load()
        assertEquals(LoadError.AlreadyUsed, listener.failed)
        mediation.await { events().takeIf { "destroyed" in it } }
    }
}
