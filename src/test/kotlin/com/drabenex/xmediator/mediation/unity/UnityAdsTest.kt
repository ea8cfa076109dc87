/*
 * Checks the Unity adapter through its waterfall. Initialization must succeed for the configured
 * game and fail as a configuration error for the network without one. An interstitial then fills
 * while two bad instances fail. Two loads of one placement must both show, in reverse order.
 * Rewarded and banner ads last show that their events follow the expected order.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
import com.drabenex.xmediator.core.api.show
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
class UnityAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/unity-config.json")

    private val interstitialShown = listOf("loaded", "showed", "impression", "clicked", "dismissed")

    @Test
    fun unityAdsLoadAndShowFromTheWaterfall() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "unity-app")
        assertTrue(networks.getValue("Unity") is NetworkInitResult.Success)
        val withoutGame = networks.getValue("Unity without a game") as NetworkInitResult.Failure
        assertTrue(withoutGame.error is InstanceError.InvalidConfiguration)

        val interstitial = mediation.showInterstitial(activity, "unity-interstitial")
        assertEquals(interstitialShown, interstitial.events)
        assertEquals("unity-interstitial", interstitial.filledBy.information.id)
        // The instance without a placement id fails before any network call. The next instance
        // reaches the network and fails with INVALID_ARGUMENT.
        assertTrue(interstitial.failures.getValue("no-placement-id") is InstanceError.InvalidConfiguration)
        assertEquals(
            InstanceError.LoadFailed(null, "INVALID_ARGUMENT", "placement id Interstitial Android"),
            interstitial.failures.getValue("not-a-unity-placement"),
        )
        // Runs with the network already initialized and the first interstitial already shown.
        adsOfOnePlacementKeepApart(activity)

        assertEquals(
            listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"),
            mediation.showRewarded(activity, "unity-rewarded").events,
        )

        // The third argument names the banner event passed for this call, here showed.
        val (view, banner) = mediation.showBanner(activity, "unity-banner", "showed")
        assertEquals("Unity banner", view.contentDescription)
        // For this banner, networkImpression comes after showed, unlike in the other adapters'
        // banners.
        assertEquals(listOf("loaded", "showed", "networkImpression", "clicked"), banner.events)
    }

    /** The network is set to give each load of a placement an id of its own: two loaded ads both show. */
    private fun adsOfOnePlacementKeepApart(activity: Activity) {
        val first = Interstitial.create(activity, "unity-interstitial")
        val second = Interstitial.create(activity, "unity-interstitial")
        // Both ads are loaded before either is shown. Showing the second load first checks that
        // showing does not simply use whichever ad loaded last.
        val firstEvents = mediation.load(first)
        val secondEvents = mediation.load(second)
        assertEquals(interstitialShown, mediation.show(secondEvents) { second.show(activity) }.events)
        assertEquals(interstitialShown, mediation.show(firstEvents) { first.show(activity) }.events)
    }
}
