/*
 * Initializes an app whose config has one network, checks that it started, and runs the shared
 * loadAndShowEachAdType helper on that network's placements. The block checks how each instance of
 * the waterfall ended.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.loadAndShowEachAdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FyberAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/fyber-config.json")

    @Test
    fun interstitialRewardedAndBannerLoadAndShowThroughFyber() {
        val activity = mediation.activity()
        assertTrue(mediation.initialize(activity, "chinchon-fyber").getValue("Fyber") is NetworkInitResult.Success)

        // In waterfall order: no spot set fails configuration, a named spot fails to load with
        // reason "INVALID_INPUT", and the level-end instance fills.
        mediation.loadAndShowEachAdType(activity, "fyber") { (noSpot, namedSpot, levelEnd) ->
            assertTrue((noSpot as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
            assertEquals(InstanceError.LoadFailed(reason = "INVALID_INPUT"), (namedSpot as InstanceResult.Failure).error)
            assertTrue(levelEnd is InstanceResult.Success)
        }
    }
}
