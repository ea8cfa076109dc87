/*
 * Covers a network with both bidding and postbid entries, and both entries must start. An
 * interstitial won by a bid loads and shows, and rewarded and banner placements run through the
 * shared helpers. A postbid waterfall falls through two failing instances to one that fills.
 * Banner prebidding results are read by bid id to check a winning price and a failure reason.
 */
package com.drabenex.xmediator.mediation.fairbid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
import com.drabenex.xmediator.core.api.show
import com.drabenex.xmediator.core.api.showBanner
import com.drabenex.xmediator.core.api.showRewarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FairBidAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/fairbid-config.json")

    @Test
    fun biddingAndPostbidAdsLoadAndShowThroughFairBid() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-fairbid")
        assertTrue(networks.getValue("FairBid") is NetworkInitResult.Success)
        assertTrue(networks.getValue("FairBidPostbid") is NetworkInitResult.Success)

        val interstitial = Interstitial.create(activity, "fairbid-interstitial")
        val bid = mediation.load(interstitial)
        // The bid placement has a single instance, id "1001", whose ecpm of 4.0 is compared as a
        // float with a 0.001 tolerance.
        val bidInstance = bid.loadResult!!.instances.single() as InstanceResult.Success
        assertEquals("1001", bidInstance.information.id)
        assertEquals(4.0f, bidInstance.information.ecpm, 0.001f)
        assertTrue(interstitial.isReady())
        mediation.show(bid) { interstitial.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), bid.events)

        assertEquals(rewardedEvents, mediation.showRewarded(activity, "fairbid-rewarded").events)

        // Only the events are kept from what showBanner returns.
        val (_, bannerEvents) = mediation.showBanner(activity, "fairbid-banner", null)
        val bids = bannerEvents.prebidding!!.results.associateBy { it.bidId }
        // Results are keyed by bidId: "1003" won with 0.6, while "lobby" failed with reason
        // "other".
        assertEquals(0.6f, (bids.getValue("1003") as PrebidResult.SuccessResult).bidEcpm!!, 0.001f)
        assertEquals(InstanceError.LoadFailed(reason = "other"), (bids.getValue("lobby") as PrebidResult.FailureResult).error)

        val postbid = Interstitial.create(activity, "fairbid-postbid-interstitial")
        val postbidEvents = mediation.load(postbid)
        // Postbid instances in waterfall order: with no placement set it fails configuration, a
        // named placement fails to load with LoadFailed's default fields, and the level-end one
        // fills.
        val (noPlacement, namedPlacement, levelEnd) = postbidEvents.loadResult!!.instances
        assertTrue((noPlacement as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        assertEquals(InstanceError.LoadFailed(), (namedPlacement as InstanceResult.Failure).error)
        assertTrue(levelEnd is InstanceResult.Success)
        assertTrue(postbid.isReady())
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), mediation.show(postbidEvents) { postbid.show(activity) }.events)

        assertEquals(rewardedEvents, mediation.showRewarded(activity, "fairbid-postbid-rewarded").events)

        // The postbid banner runs at the Mrec size.
        mediation.showBanner(activity, "fairbid-postbid-banner", null, Banner.Size.Mrec)
    }

    /**
     * Property initializers run when the class is constructed, so this list is ready before the
     * test method uses it, even though it is declared below.
     */
    private val rewardedEvents = listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed")
}
