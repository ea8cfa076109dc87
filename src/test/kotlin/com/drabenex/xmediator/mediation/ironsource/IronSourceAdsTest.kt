package com.drabenex.xmediator.mediation.ironsource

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
class IronSourceAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/ironsource-config.json")

    @Test
    fun servesEachAdTypeThroughTheSdkAndFallsThroughWhatItCannotServe() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-ironsource")
        assertTrue(networks.getValue("IronSource") is NetworkInitResult.Success)

        val interstitial = Interstitial.create(activity, "interstitial")
        val interstitialEvents = mediation.load(interstitial)
        assertEquals("ironsource-interstitial", interstitialEvents.loadResult?.successResultOrNull()?.information?.id)
        val sameInstance = mediation.load(Interstitial.create(activity, "interstitial"))
        mediation.show(interstitialEvents) { interstitial.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.events)

        val rewarded = Rewarded.create(activity, "rewarded")
        val rewardedEvents = mediation.load(rewarded)
        val bid = rewardedEvents.prebidding!!.results.single() as PrebidResult.SuccessResult
        assertTrue("buyer_uid" in bid.extras)
        assertEquals("ironsource-rewarded", rewardedEvents.loadResult?.successResultOrNull()?.information?.id)
        mediation.show(rewardedEvents) { rewarded.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewardedEvents.events)

        val (_, banner) = mediation.showBanner(activity, "banner", "impression")
        assertEquals(listOf("loaded", "networkImpression", "impression", "clicked"), banner.events)

        val withoutAppKey = networks.getValue("IronSource without app key") as NetworkInitResult.Failure
        assertTrue(withoutAppKey.error is InstanceError.InvalidConfiguration)
        assertEquals(LoadError.NoFill, sameInstance.loadError)
        val held = sameInstance.loadResult!!.instances.single() as InstanceResult.Failure
        assertEquals(InstanceError.LoadFailed(reason = "ALREADY_LOADED"), held.error)
        val early = AdEvents()
        Interstitial.create(activity, "interstitial").apply { setListener(early) }.show(activity)
        assertEquals(ShowError.NotRequested, early.showError)
        val instances = mediation.load(Interstitial.create(activity, "interstitial-fallback")).loadResult!!.instances
        assertEquals(listOf("ironsource-no-instance", "ironsource-unknown-instance", "ironsource-fallback"), instances.map { it.information.id })
        assertTrue((instances[0] as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        assertEquals(509, ((instances[1] as InstanceResult.Failure).error as InstanceError.LoadFailed).adapterCode)
        assertTrue(instances[2] is InstanceResult.Success)
    }
}
