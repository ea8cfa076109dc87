/*
 * Initializes an app whose config has one network, checks that it started, and runs the shared
 * loadAndShowEachAdType helper on that network's placements. The block checks the result of each
 * waterfall instance.
 */
package com.drabenex.xmediator.mediation.google_ads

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
class GoogleAdManagerAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/google-config.json")

    @Test
    fun interstitialRewardedAndBannerLoadAndShowThroughGoogleAdManager() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-google")
        assertTrue(networks.getValue("GoogleAdManager") is NetworkInitResult.Success)

        // In waterfall order: a missing ad unit fails configuration, and a malformed one fails to
        // load with adapterCode 1, not with a configuration error. The level-end instance fills.
        mediation.loadAndShowEachAdType(activity, "google") { (noAdUnit, malformedAdUnit, levelEnd) ->
            assertTrue((noAdUnit as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
            assertEquals(1, ((malformedAdUnit as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
            assertTrue(levelEnd is InstanceResult.Success)
        }
    }
}
