/*
 * Checks that each explicit load() on the "chinchon-banner-manual" placement puts a new ad in the
 * banner. The SDK is initialized and the banner view is put on screen, then load() is called
 * twice. The loads must give one and then two "loaded" events, and a different network view must
 * sit under the banner after the second.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerManualLoadTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun aBannerWithoutAutoRefreshShowsEachAdThatItLoads() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var init: InitResult? = null
        XMediatorSdk.initialize(activity, "chinchon-android") { init = it }
        mediation.await { init }
        val listener = AdEvents()
        val banner = Banner.create(activity, "chinchon-banner-manual", Banner.Size.Phone)
        banner.listener = listener
        mediation.putOnScreen(activity, banner.view)
        banner.load()
        // takeIf turns any count other than 1 into null, so await keeps idling the main looper
        // until exactly one load has been reported.
        mediation.await { listener.events.count { it == "loaded" }.takeIf { it == 1 } }
        val firstAd = mediation.fyberBanners(banner.view).single()

        banner.load()
        mediation.await { listener.events.count { it == "loaded" }.takeIf { it == 2 } }
        // assertNotSame compares identity, and single() also fails if the first ad's view was left
        // beside the new one.
        assertNotSame(firstAd, mediation.fyberBanners(banner.view).single())
    }
}
