/*
 * Runs the network adapter under Robolectric against a local mediation server configured by the
 * rule's JSON file. The test initialises the network for an app, then checks that the adapter
 * remembers that app: asking with the same credentials counts as initialised, while a different
 * app_id is refused with ReInitialization. It ends by loading and showing each ad type, where an
 * instance without a location fails its configuration and the level-complete instance fills the
 * ad.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.loadAndShowEachAdType
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.internal.XMediatorCore
import kotlinx.coroutines.runBlocking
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
        // initialize returns results keyed by network name; getValue throws if the network has no
        // entry, which also fails the test.
        assertTrue(mediation.initialize(activity, "chinchon-chartboost").getValue("Chartboost") is NetworkInitResult.Success)

        // The started app is remembered: the same app counts as initialised, another one is refused
        val network = (XMediatorCore.networks.network(XMediatorChartboostMediationNetwork::class.java.name) as Either.Success).value
        val sameApp = mapOf("app_id" to "5f4c1b2a9d3e7f0012ab34cd", "app_signature" to "0a1b2c3d4e5f60718293a4b5c6d7e8f901234567")
        // isInitialized is a suspend function, so it runs inside runBlocking on the test thread.
        runBlocking {
            assertEquals(Either.Success<AdapterLoadError, Boolean>(true), network.isInitialized(sameApp, activity))
            assertEquals(
                Either.Error<AdapterLoadError, Boolean>(AdapterLoadError.ReInitialization),
                network.isInitialized(sameApp + ("app_id" to "6a7b8c9d0e1f2a3b4c5d6e7f"), activity),
            )
        }

        // The block gets the instance results in waterfall order, the instance with no location
        // first and the level-complete one second.
        mediation.loadAndShowEachAdType(activity, "chartboost") { (noLocation, levelComplete) ->
            assertTrue((noLocation as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
            assertEquals("chartboost-level-complete", (levelComplete as InstanceResult.Success).information.id)
        }
    }
}
