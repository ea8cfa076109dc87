package com.drabenex.xmediator.mediation.helium

import com.drabenex.xmediator.core.api.AdEvents
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.initialize
import com.drabenex.xmediator.core.api.load
import com.drabenex.xmediator.core.api.show
import com.drabenex.xmediator.core.api.showBanner
import org.junit.Assert.assertEquals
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
        assertTrue(mediation.initialize(activity, "chinchon-helium").values.single() is NetworkInitResult.Success)

        val interstitial = Interstitial.create(activity, "interstitial")
        val interstitialEvents = mediation.load(interstitial)
        val won = interstitialEvents.loadResult!!.successResultOrNull()!!
        val bid = interstitialEvents.prebidding!!.results.single() as PrebidResult.SuccessResult
        assertEquals("helium-interstitial", won.information.id)
        assertEquals("chinchon_interstitial", bid.bidId)
        assertEquals(bid.bidEcpm, won.information.ecpm)
        mediation.show(interstitialEvents) { interstitial.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.events)

        val rewarded = Rewarded.create(activity, "rewarded")
        val rewardedEvents = mediation.load(rewarded)
        mediation.show(rewardedEvents) { rewarded.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewardedEvents.events)

        val (_, banner) = mediation.showBanner(activity, "banner", "impression")
        assertEquals("helium-banner", banner.loadResult?.successResultOrNull()?.information?.id)
        assertEquals(listOf("loaded", "networkImpression", "impression", "clicked"), banner.events)

        val early = AdEvents()
        Interstitial.create(activity, "interstitial").apply { setListener(early) }.show(activity)
        assertEquals(ShowError.NotRequested, early.showError)
        val fallback = mediation.load(Rewarded.create(activity, "rewarded-fallback"))
        assertEquals(LoadError.NoFill, fallback.loadError)
        val refused = fallback.prebidding!!.results.single() as PrebidResult.FailureResult
        assertEquals("CM_LOAD_FAILURE_INVALID_PLACEMENT", (refused.error as InstanceError.LoadFailed).errorName)
        val withoutBid = fallback.loadResult!!.instances.single() as InstanceResult.Failure
        assertEquals("helium-without-bid", withoutBid.information.id)
        assertTrue(withoutBid.error is InstanceError.InvalidConfiguration)
    }
}
