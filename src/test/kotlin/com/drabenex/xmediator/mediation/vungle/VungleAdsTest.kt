/*
 * Loads and shows each ad type through one network's waterfall under Robolectric against a local
 * mediation server configured by a JSON file. For an interstitial it checks the events in order,
 * which instance filled, and why the instances tried before it failed. It then shows a server-bid
 * interstitial whose prebid must return a non-blank buyer token, a rewarded ad whose events
 * include the reward, and a banner whose impression arrives as a network impression.
 */
package com.drabenex.xmediator.mediation.vungle

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.showBanner
import com.drabenex.xmediator.core.api.showInterstitial
import com.drabenex.xmediator.core.api.showRewarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/vungle-config.json")

    @Test
    fun vungleAdsLoadAndShowFromTheWaterfall() {
        val activity = mediation.activity()
        assertTrue(mediation.initialize(activity, "vungle-app").getValue("Vungle") is NetworkInitResult.Success)

        val interstitial = mediation.showInterstitial(activity, "vungle-interstitial")
        // Events are compared as a list, so their order counts as well: load, show, impression and
        // click come before the dismissal.
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitial.events)
        assertEquals("vungle-interstitial", interstitial.filledBy.information.id)
        // The creative id of the filled ad must be present and start with "creative-"; a null id
        // fails the test.
        assertTrue(interstitial.filledBy.creativeId!!.startsWith("creative-"))
        // failures is keyed by instance id and holds the waterfall instances that failed before
        // the fill.
        assertTrue(interstitial.failures.getValue("no-placement-id") is InstanceError.InvalidConfiguration)
        // A network refusal keeps its numeric code, its name and the network's message together in
        // LoadFailed.
        assertEquals(
            InstanceError.LoadFailed(201, "INVALID_PLACEMENT_ID", "placement id interstitial placement"),
            interstitial.failures.getValue("not-a-vungle-placement"),
        )

        val serverBid = mediation.showInterstitial(activity, "vungle-bidding-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), serverBid.events)
        // The prebid must succeed, and its extras must carry the bid token under buyer_uid.
        val token = (serverBid.prebidding!!.results.single() as PrebidResult.SuccessResult).extras.getValue("buyer_uid")
        assertTrue((token as String).isNotBlank())
        assertEquals("vungle-bid", serverBid.filledBy.information.id)

        assertEquals(
            listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"),
            mediation.showRewarded(activity, "vungle-rewarded").events,
        )

        // The last argument names the impression event to expect, and the banner's events have no
        // dismissal.
        val (view, banner) = mediation.showBanner(activity, "vungle-banner", "networkImpression")
        assertEquals("Vungle banner", view.contentDescription)
        assertEquals(listOf("loaded", "showed", "networkImpression", "clicked"), banner.events)
    }
}
