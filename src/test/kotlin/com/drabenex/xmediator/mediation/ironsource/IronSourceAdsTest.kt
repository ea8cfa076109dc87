/*
 * Checks the IronSource adapter against a mediation server set up from the IronSource config file.
 * Initialization must succeed for the configured network and fail as a configuration error for the
 * one without an app key. Every ad type is then loaded and shown, and a block run during that pass
 * checks the prebid extras and a repeated interstitial load. A fallback interstitial placement
 * last shows two failing instances followed by one that fills.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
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
class IronSourceAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/ironsource-config.json")

    @Test
    fun servesEachAdTypeThroughTheSdkAndFallsThroughWhatItCannotServe() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-ironsource")
        assertTrue(networks.getValue("IronSource") is NetworkInitResult.Success)
        val withoutAppKey = networks.getValue("IronSource without app key") as NetworkInitResult.Failure
        assertTrue(withoutAppKey.error is InstanceError.InvalidConfiguration)

        // The block reads the current ad's prebidding record, which must hold exactly one
        // successful result whose extras include a buyer_uid entry.
        mediation.loadAndShowEachAdType(activity, "ironsource") {
            assertTrue("buyer_uid" in (prebidding!!.results.single() as PrebidResult.SuccessResult).extras)
            // A second load of the same interstitial placement is made while the pass runs. It
            // must end in NoFill, and its one instance must fail with the reason ALREADY_LOADED
            // instead of loading again.
            val sameInstance = mediation.load(Interstitial.create(activity, "ironsource-interstitial"))
            assertEquals(LoadError.NoFill, sameInstance.loadError)
            val held = sameInstance.loadResult!!.instances.single() as InstanceResult.Failure
            assertEquals(InstanceError.LoadFailed(reason = "ALREADY_LOADED"), held.error)
        }

        val instances = mediation.load(Interstitial.create(activity, "interstitial-fallback")).loadResult!!.instances
        assertEquals(listOf("ironsource-no-instance", "ironsource-unknown-instance", "ironsource-fallback"), instances.map { it.information.id })
        assertTrue((instances[0] as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        // The unknown instance reaches the network and fails with adapter code 509. The instance
        // without an instance id fails earlier, as an invalid configuration.
        assertEquals(509, ((instances[1] as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        assertTrue(instances[2] is InstanceResult.Success)
    }
}
