/*
 * Checks the Pangle adapter both as a waterfall network and as a client-side bidder under the
 * PangleC2S network. Both networks must initialize. Interstitial, rewarded and banner placements
 * are then shown from the waterfall, and the helper repeats them through client bids. There, the
 * winning bid price becomes the eCPM of the instance that fills. The event lists held in fields
 * fix the order of callbacks that each shown ad type must produce. Both the waterfall and the
 * bidding path must report the same error for a slot id Pangle rejects.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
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
class PangleAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/pangle-config.json")

    /**
     * Interstitials and rewarded ads share the same order, except that the rewarded list has
     * reward before dismissed.
     */
    private val interstitialShown = listOf("loaded", "showed", "impression", "clicked", "dismissed")
    private val rewardedShown = listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed")
    private val bannerShown = listOf("loaded", "showed", "clicked")
    /**
     * Code, name and message expected for a rejected slot. The waterfall failure at the
     * not-a-pangle-slot instance and the failed client bid are both compared to this value.
     */
    private val notAPangleSlot = InstanceError.LoadFailed(40006, null, "slot id is not a Pangle id")

    @Test
    fun pangleAdsLoadAndShowFromTheWaterfallAndFromClientBids() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "pangle-app")
        assertTrue(networks.getValue("Pangle") is NetworkInitResult.Success)
        assertTrue(networks.getValue("PangleC2S") is NetworkInitResult.Success)

        val interstitial = mediation.showInterstitial(activity, "pangle-interstitial")
        assertEquals(interstitialShown, interstitial.events)
        assertEquals("pangle-interstitial", interstitial.filledBy.information.id)
        // Failures from the same load are kept by instance id next to the instance that filled. A
        // missing id makes getValue throw.
        assertTrue(interstitial.failures.getValue("no-placement-id") is InstanceError.InvalidConfiguration)
        assertEquals(notAPangleSlot, interstitial.failures.getValue("not-a-pangle-slot"))

        assertEquals(rewardedShown, mediation.showRewarded(activity, "pangle-rewarded").events)

        // The shown banner view and its event record are taken by destructuring. The view's
        // content description tells which network rendered it.
        val (view, banner) = mediation.showBanner(activity, "pangle-banner", "showed")
        assertEquals("Pangle banner", view.contentDescription)
        assertEquals(bannerShown, banner.events)

        // Runs after the waterfall checks, on the same initialized activity.
        clientBidsWinTheWaterfallAndShowTheAdTheyLoaded(activity)
    }

    private fun clientBidsWinTheWaterfallAndShowTheAdTheyLoaded(activity: Activity) {
        val interstitial = mediation.showInterstitial(activity, "pangle-c2s-interstitial")
        assertEquals(interstitialShown, interstitial.events)
        // The single prebid result carries the price 4.5. The filling bid instance then reports
        // that same price as its eCPM, as the next lines check.
        assertEquals(4.5f, (interstitial.prebidding!!.results.single() as PrebidResult.SuccessResult).bidEcpm)
        assertEquals("pangle-c2s-interstitial-bid", interstitial.filledBy.information.id)
        assertEquals(4.5f, interstitial.filledBy.information.ecpm)
        // An instance that got no bid of its own fails with the name no_auction and no code or
        // message.
        assertEquals(InstanceError.LoadFailed(null, "no_auction", null), interstitial.failures.getValue("c2s-without-a-bid"))

        val rewarded = mediation.showRewarded(activity, "pangle-c2s-rewarded")
        assertEquals(rewardedShown, rewarded.events)
        assertEquals(9.0f, (rewarded.prebidding!!.results.single() as PrebidResult.SuccessResult).bidEcpm)
        assertEquals("pangle-c2s-rewarded-bid", rewarded.filledBy.information.id)

        val unfilled = mediation.load(Interstitial.create(activity, "pangle-c2s-unfilled"))
        // Here the client bid fails with the rejected-slot error. The load still fills from the
        // floor instance, which is the only instance in the result.
        assertEquals(notAPangleSlot, (unfilled.prebidding!!.results.single() as PrebidResult.FailureResult).error)
        assertEquals(listOf("pangle-interstitial-floor"), unfilled.loadResult!!.instances.map { it.information.id })

        val (view, banner) = mediation.showBanner(activity, "pangle-c2s-banner", "showed")
        assertEquals("Pangle banner", view.contentDescription)
        // Banners also fill from the bid instance rather than from a waterfall entry.
        assertEquals("pangle-c2s-banner-bid", banner.filledBy.information.id)
        assertEquals(bannerShown, banner.events)
    }
}
