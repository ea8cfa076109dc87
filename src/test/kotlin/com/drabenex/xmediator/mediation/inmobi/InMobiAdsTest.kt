/*
 * Checks the InMobi adapter against a mediation server set up from the InMobi config file. The
 * test first initializes two InMobi networks and expects only the one with an account to succeed.
 * It then loads and shows every ad type. Last, it loads a fallback rewarded placement and checks
 * each instance result in waterfall order.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
import com.drabenex.xmediator.core.api.loadAndShowEachAdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/inmobi-config.json")

    @Test
    fun servesEachAdTypeThroughTheSdkAndFallsThroughWhatItCannotServe() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-inmobi")
        assertTrue(networks.getValue("InMobi") is NetworkInitResult.Success)
        // The cast fails the test unless this network failed, and its error must be a
        // configuration error rather than a load error.
        val withoutAccount = networks.getValue("InMobi without account") as NetworkInitResult.Failure
        assertTrue(withoutAccount.error is InstanceError.InvalidConfiguration)

        val banner = mediation.loadAndShowEachAdType(activity, "inmobi") {}
        assertEquals(listOf("loaded", "networkImpression", "impression", "clicked"), banner.events)

        val instances = mediation.load(Rewarded.create(activity, "rewarded-fallback")).loadResult!!.instances
        // Instances are listed in waterfall order, and the load goes on past each failing instance
        // until the third one fills.
        assertEquals(listOf("inmobi-no-placement", "inmobi-invalid-placement", "inmobi-fallback"), instances.map { it.information.id })
        assertTrue((instances[0] as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        // The invalid placement reaches the network, which rejects it with the name
        // REQUEST_INVALID. The instance without a placement fails before that, as an invalid
        // configuration.
        assertEquals("REQUEST_INVALID", ((instances[1] as InstanceResult.Failure).error as InstanceError.LoadFailed).errorName)
        assertTrue(instances[2] is InstanceResult.Success)
    }
}
