/*
 * Starts the SDK once and drives two kinds of banner against the MediationServerRule server, using
 * advance to move time. A managed banner from XMediatorAds.banner loads once even when created
 * twice and reports its impression after it is on screen. A plain Banner whose placement never
 * fills is then followed through its retries. waterfalls counts the server's requests for a
 * placement in this session, so each retry shows up as one more request.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun bannerAdsShowsAPlacementsBannerAndAnUnfilledBannerRetriesAfterGrowingDelays() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        var init: InitResult? = null
        XMediatorAds.startWith(activity, "chinchon-android") { init = it }
        // The session id limits the count to waterfall requests sent in this session.
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId
        fun waterfalls(placementId: String) =
            mediation.server.waterfallRequests(sessionId).count { it.getString("placementId") == placementId }

        val events = mutableListOf<String>()
        // Registered before create, so the first load is not missed.
        XMediatorAds.banner.addListener(object : BannerAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                events += "loaded $placementId"
            }

            override fun onImpression(placementId: String, impressionData: ImpressionData) {
                events += "impression $placementId"
            }
        })
        assertNull(XMediatorAds.banner.getView("chinchon-banner"))
        XMediatorAds.banner.create("chinchon-banner", Banner.Size.Phone)
        // A second create for the same placement still gives one network banner and one waterfall
        // request, as checked below.
        XMediatorAds.banner.create("chinchon-banner", Banner.Size.Phone)
        mediation.await { events.takeIf { it.isNotEmpty() } }
        val view = XMediatorAds.banner.getView("chinchon-banner")!!
        assertEquals(1, mediation.fyberBanners(view).size)
        mediation.putOnScreen(activity, view)
        // The impression is reported only once the view is on screen and two seconds have passed.
        mediation.advance(2)
        mediation.await { events.takeIf { it.size == 2 } }
        assertEquals(listOf("loaded chinchon-banner", "impression chinchon-banner"), events)
        assertEquals(1, waterfalls("chinchon-banner"))

        // bannerRetry: 5 s, then each delay times 2, at most 15 s; not counted while the app is in the background.
        val failures = mutableListOf<LoadError>()
        val unfilled = Banner.create(activity, "chinchon-banner-unfilled", Banner.Size.Phone)
        unfilled.listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) = Unit

            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                failures += loadError
            }
        }
        unfilled.load()
        // Each pair is a delay and the request count it leads to. For 5 and 2: after the first
        // failure, 4 s pass with still one request, and the fifth second brings the second. The
        // delays 10 and 15 then give the third and fourth requests.
        for ((delay, attempts) in listOf(5L to 2, 10L to 3, 15L to 4)) {
            mediation.await { failures.takeIf { it.size == attempts - 1 } }
            mediation.advance(delay - 1)
            assertEquals(attempts - 1, waterfalls("chinchon-banner-unfilled"))
            mediation.advance(1)
            mediation.await { waterfalls("chinchon-banner-unfilled").takeIf { it == attempts } }
        }
        mediation.await { failures.takeIf { it.size == 4 } }
        // Paused and stopped, the app sends no request in 60 s, well past the 15 s delay.
        screen.pause().stop()
        mediation.advance(60)
        assertEquals(4, waterfalls("chinchon-banner-unfilled"))
        screen.start().resume()
        // Back in the foreground, the capped 15 s delay brings the fifth request.
        mediation.advance(15)
        mediation.await { waterfalls("chinchon-banner-unfilled").takeIf { it == 5 } }
        // Only the first four failures are checked, since the fifth attempt may still be running.
        assertEquals(List(4) { LoadError.NoFill }, failures.take(4))
    }
}
