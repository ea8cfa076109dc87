/*
 * Initializes an app whose config has one network and checks that the network started. It then
 * runs the shared loadAndShowEachAdType helper on that network's placements and checks the
 * waterfall's instance results in the block.
 */
package com.drabenex.xmediator.mediation.chartboost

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
class ChartboostAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/chartboost-config.json")

    @Test
    fun interstitialRewardedAndBannerLoadAndShowThroughChartboost() {
        val activity = mediation.activity()
        assertTrue(mediation.initialize(activity, "chinchon-chartboost").getValue("Chartboost") is NetworkInitResult.Success)

        // The block destructures the instance results. The first, which has no location, fails its
        // configuration check; the second fills as "chartboost-level-complete".
        mediation.loadAndShowEachAdType(activity, "chartboost") { (noLocation, levelComplete) ->
            assertTrue((noLocation as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
            assertEquals("chartboost-level-complete", (levelComplete as InstanceResult.Success).information.id)
        }
    }
}
