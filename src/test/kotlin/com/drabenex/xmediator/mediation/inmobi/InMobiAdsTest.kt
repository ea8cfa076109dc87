package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.api.AdEvents
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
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
class InMobiAdsTest {
    @get:Rule
    val mediation = MediationServerRule("/xmediator/inmobi-config.json")

    @Test
    fun servesEachAdTypeThroughTheSdkAndFallsThroughWhatItCannotServe() {
        val activity = mediation.activity()
        val networks = mediation.initialize(activity, "chinchon-inmobi")
        assertTrue(networks.getValue("InMobi") is NetworkInitResult.Success)

        val interstitial = Interstitial.create(activity, "interstitial")
        val interstitialEvents = mediation.load(interstitial)
        assertEquals("inmobi-interstitial", interstitialEvents.loadResult?.successResultOrNull()?.information?.id)
        mediation.show(interstitialEvents) { interstitial.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), interstitialEvents.events)

        val rewarded = Rewarded.create(activity, "rewarded")
        val rewardedEvents = mediation.load(rewarded)
        mediation.show(rewardedEvents) { rewarded.show(activity) }
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), rewardedEvents.events)

        val (_, banner) = mediation.showBanner(activity, "banner", "impression")
        assertEquals(listOf("loaded", "networkImpression", "impression", "clicked"), banner.events)

        val withoutAccount = networks.getValue("InMobi without account") as NetworkInitResult.Failure
        assertTrue(withoutAccount.error is InstanceError.InvalidConfiguration)
        val early = AdEvents()
        Rewarded.create(activity, "rewarded").apply { setListener(early) }.show(activity)
        assertEquals(ShowError.NotRequested, early.showError)
        val instances = mediation.load(Rewarded.create(activity, "rewarded-fallback")).loadResult!!.instances
        assertEquals(listOf("inmobi-no-placement", "inmobi-invalid-placement", "inmobi-fallback"), instances.map { it.information.id })
        assertTrue((instances[0] as InstanceResult.Failure).error is InstanceError.InvalidConfiguration)
        assertEquals("REQUEST_INVALID", ((instances[1] as InstanceResult.Failure).error as InstanceError.LoadFailed).errorName)
        assertTrue(instances[2] is InstanceResult.Success)
    }
}
