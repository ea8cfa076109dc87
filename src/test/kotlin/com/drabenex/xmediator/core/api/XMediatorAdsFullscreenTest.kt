package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XMediatorAdsFullscreenTest {
    @get:Rule
    val mediation = MediationServerRule()

    private class Recorder : RewardedAds.Listener, InterstitialAds.Listener {
        val events = mutableListOf<String>()

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            events += "loaded $placementId from ${loadResult.successResultOrNull()?.information?.id}"
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            events += "impression $placementId"
        }

        override fun onShowed(placementId: String) {
            events += "showed $placementId"
        }

        override fun onClicked(placementId: String) {
            events += "clicked $placementId"
        }

        override fun onEarnedReward(placementId: String) {
            events += "earned reward $placementId"
        }

        override fun onDismissed(placementId: String) {
            events += "dismissed $placementId"
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            events += "failed to show '$placementId': $showError"
        }
    }

    @Test
    fun aRewardedAdGrantsItsRewardAndTheNextOneLoadsByItself() {
        val activity = mediation.activity()
        var init: InitResult? = null
        XMediatorAds.startWith(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId

        val rewarded = Recorder()
        XMediatorAds.rewarded.addListener(rewarded)
        XMediatorAds.rewarded.show(activity)
        XMediatorAds.rewarded.load("chinchon-rewarded")
        mediation.await { XMediatorAds.rewarded.isReady("chinchon-rewarded").takeIf { it } }
        XMediatorAds.rewarded.show("chinchon-rewarded", activity)
        mediation.await { rewarded.events.takeIf { it.size == 8 } }
        assertEquals(
            listOf(
                "failed to show '': Not requested.",
                "loaded chinchon-rewarded from fyber-rewarded",
                "showed chinchon-rewarded",
                "impression chinchon-rewarded",
                "clicked chinchon-rewarded",
                "earned reward chinchon-rewarded",
                "dismissed chinchon-rewarded",
                "loaded chinchon-rewarded from fyber-rewarded",
            ),
            rewarded.events,
        )
        mediation.await {
            mediation.server.events(sessionId).singleOrNull { it.getString("event") == "earned_reward" }
        }

        val interstitial = Recorder()
        XMediatorAds.interstitial.addListener(interstitial)
        XMediatorAds.interstitial.load("chinchon-interstitial")
        XMediatorAds.interstitial.show(activity)
        mediation.await { XMediatorAds.interstitial.isReady().takeIf { it } }
        XMediatorAds.interstitial.show("chinchon-rewarded", activity)
        XMediatorAds.interstitial.show(activity)
        mediation.await { interstitial.events.takeIf { it.size == 8 } }
        assertEquals(
            listOf(
                "failed to show '': Is loading.",
                "loaded chinchon-interstitial from fyber-interstitial",
                "failed to show 'chinchon-rewarded': Not requested.",
                "showed chinchon-interstitial",
                "impression chinchon-interstitial",
                "clicked chinchon-interstitial",
                "dismissed chinchon-interstitial",
                "loaded chinchon-interstitial from fyber-interstitial",
            ),
            interstitial.events,
        )
    }
}
