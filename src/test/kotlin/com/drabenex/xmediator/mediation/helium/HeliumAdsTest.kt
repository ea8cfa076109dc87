/*
 * Loads ads through a bidding network under Robolectric against a local mediation server set up
 * from a JSON config. After the single network initialises, each ad type is loaded and shown, and
 * each must be filled by the instance whose prebid won, at that bid's eCPM. A rewarded placement
 * the network can't serve must then end in NoFill: its prebid is refused as an invalid placement
 * and the only waterfall instance, which has no bid, fails its configuration.
 */
package com.drabenex.xmediator.mediation.helium

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
import com.drabenex.xmediator.core.api.loadAndShowEachAdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeliumAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/helium-config.json")

    @Test
    fun showsTheAdsItsBidsWonAndFallsThroughWhatItCannotServe() {
        val activity = mediation.activity()
        // single fails if the config initialises anything other than exactly one network.
        assertTrue(mediation.initialize(activity, "chinchon-helium").values.single() is NetworkInitResult.Success)

        val banner = mediation.loadAndShowEachAdType(activity, "helium") {
            // The block reads the load result: exactly one prebid, which must have succeeded, and
            // the filling instance must carry that bid's eCPM.
            val bid = prebidding!!.results.single() as PrebidResult.SuccessResult
            assertEquals("chinchon_interstitial", bid.bidId)
            assertEquals(bid.bidEcpm, filledBy.information.ecpm)
        }
        // The banner is filled by a partner network behind the bidding one, so subNetworkName must
        // be set.
        assertNotNull("the partner that won the banner's auction", banner.filledBy.subNetworkName)

        val fallback = mediation.load(Rewarded.create(activity, "rewarded-fallback"))
        // The overall NoFill comes from the two failures checked below, the refused bid and the
        // instance without a bid.
        assertEquals(LoadError.NoFill, fallback.loadError)
        val refused = fallback.prebidding!!.results.single() as PrebidResult.FailureResult
        // errorName holds the code the network gives when it refuses a placement it doesn't know.
        assertEquals("CM_LOAD_FAILURE_INVALID_PLACEMENT", (refused.error as InstanceError.LoadFailed).errorName)
        val withoutBid = fallback.loadResult!!.instances.single() as InstanceResult.Failure
        assertEquals("helium-without-bid", withoutBid.information.id)
        // An instance that has no winning bid behind it can't be loaded and fails as a
        // configuration error.
        assertTrue(withoutBid.error is InstanceError.InvalidConfiguration)
    }
}
