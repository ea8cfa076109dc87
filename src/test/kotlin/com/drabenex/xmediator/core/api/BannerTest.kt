/*
 * Drives one banner through its whole life against the local mediation server: initialize, load on
 * screen, impression and click, timed refresh, a spell in the background, and destroy. Listener
 * events show what the app sees. Waterfall requests and tracking events, read from the server by
 * session id, show what the SDK sent. The main looper clock only moves through advance, and await
 * idles the looper until a condition holds.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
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

    @Test
    fun aBannerShowsTheNetworksViewCountsItsImpressionAndRefreshesAfterItsTime() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        var init: InitResult? = null
        XMediatorSdk.initialize(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId
        // Both helpers query the server again on each call, so they can be polled inside await and
        // see requests that arrive later.
        fun waterfalls() = mediation.server.waterfallRequests(sessionId).size
        fun events() = mediation.server.events(sessionId).map { it.getString("event") }

        val listener = AdEvents()
        val banner = Banner.create(activity, "chinchon-banner", Banner.Size.Phone)
        banner.listener = listener
        mediation.putOnScreen(activity, banner.view)
        banner.load()
        val first = mediation.await { listener.loadResult }
        assertEquals("fyber-banner", first.successResultOrNull()!!.information.id)
        val firstAd = mediation.fyberBanners(banner.view).single()
        // The network's view sits one container below banner.view, so its grandparent must be the
        // banner itself.
        assertSame(banner.view, (firstAd.parent as View).parent)

        mediation.advance(2)
        assertEquals(1, listener.events.count { it == "impression" })
        val impression = listener.impression!!
        assertEquals("Fyber", impression.networkName)
        assertEquals("chinchon-banner", impression.placementId)
        firstAd.performClick()
        assertEquals("clicked", listener.events.last())
        mediation.await { events().takeIf { "click" in it } }
        // The server must get exactly these events in this order, with "impression_complete"
        // between "impression" and "click".
        assertEquals(listOf("created", "load", "impression", "impression_complete", "click"), events())

        // The next ad is asked for after autoLoadDelay and shown after autoRefreshDelay, both counted while on screen.
        mediation.advance(17)
        // Counted from the first ad: 2 + 17 = 19 s on screen still gives no second waterfall
        // request, and 2 more seconds (21 s) bring it.
        assertEquals(1, waterfalls())
        mediation.advance(2)
        mediation.await { waterfalls().takeIf { it == 2 } }
        mediation.advance(8)
        assertEquals(1, listener.events.count { it == "loaded" })
        // At 21 + 8 = 29 s only one ad has loaded; at 32 s the second is in, so the refresh lands
        // in between.
        mediation.advance(3)
        mediation.await { listener.events.count { it == "loaded" }.takeIf { it == 2 } }
        assertNotSame(firstAd, mediation.fyberBanners(banner.view).single())

        // Timers stand still while the app is in the background.
        screen.pause().stop()
        // 60 s pass while the activity is stopped and the request count stays at 2. After resume,
        // 21 s on screen bring the third request.
        mediation.advance(60)
        assertEquals(2, waterfalls())
        screen.start().resume()
        mediation.advance(21)
        mediation.await { waterfalls().takeIf { it == 3 } }

        banner.destroy()
        assertThrows(IllegalStateException::class.java) { banner.view }
        // load after destroy does not throw. It reports AlreadyUsed through the listener, and the
        // server still receives "destroyed".
        banner.load()
        assertEquals(LoadError.AlreadyUsed, listener.loadError)
        mediation.await { events().takeIf { "destroyed" in it } }
    }
}
