/*
 * Checks that the PrebidMobile adapter renders bid responses taken from the waterfall.
 * Initialization must succeed and leave the global PrebidMobile settings at the asserted timeout
 * and log level. An interstitial is then shown, and three instances that fail in different ways
 * are checked. A rewarded ad and a banner follow, and the banner's view must carry the rendered
 * markup.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.showBanner
import com.drabenex.xmediator.core.api.showInterstitial
import com.drabenex.xmediator.core.api.showRewarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidMobile
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrebidMobileAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/prebid-mobile-config.json")

    @Test
    fun prebidMobileRendersTheBidResponsesOfTheWaterfall() {
        val activity = mediation.activity()
        assertTrue(mediation.initialize(activity, "prebid-app").getValue("PrebidMobile") is NetworkInitResult.Success)
        // These global settings are read after initialization, so initialization must be what
        // leaves them at 8000 and DEBUG.
        assertEquals(8000, PrebidMobile.bannerTimeout)
        assertEquals(PrebidMobile.LogLevel.DEBUG, PrebidMobile.logLevel)

        val interstitial = mediation.showInterstitial(activity, "prebid-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals("prebid-interstitial", interstitial.filledBy.information.id)
        // The VAST selection strategy is checked only after an interstitial has loaded, because
        // the expected value is the one in place after that load.
        assertEquals(PrebidMobile.VastMediaSelectionStrategy.HIGH_QUALITY, PrebidMobile.vastMediaSelectionStrategy)
        // Without adm the instance fails as a configuration error. An adm that is not a bid
        // response fails as invalid_adm. A bid response with no bid gets as far as the SDK and
        // fails with its message.
        assertTrue(interstitial.failures.getValue("no-adm") is InstanceError.InvalidConfiguration)
        assertEquals("invalid_adm", (interstitial.failures.getValue("adm-not-a-bid-response") as InstanceError.LoadFailed).errorName)
        assertEquals(
            InstanceError.LoadFailed(null, null, "SDK internal error: no bid to render"),
            interstitial.failures.getValue("bid-response-without-a-bid"),
        )

        assertEquals(
            listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"),
            mediation.showRewarded(activity, "prebid-rewarded").events,
        )

        // The banner's content description is the markup of the bid it rendered.
        val (view, banner) = mediation.showBanner(activity, "prebid-banner", "networkImpression")
        assertEquals("<div>banner</div>", view.contentDescription)
        // For a banner, networkImpression takes the place that showed has for full-screen ads.
        assertEquals(listOf("loaded", "networkImpression", "clicked"), banner.events)
    }
}
