/*
 * Exercises the placement-keyed fullscreen API of XMediatorAds, where one listener per ad type
 * hears every placement and each event names its placement. A rewarded ad is loaded, shown and
 * rewarded, and "earned_reward" reaches the server. After dismissal the same placement loads again
 * with no further call. The interstitial part checks the show errors for a load in progress and
 * for a placement that was never loaded.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.ShowError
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

    @Test
    fun aRewardedAdGrantsItsRewardAndTheNextOneLoadsByItself() {
        val activity = mediation.activity()
        var init: InitResult? = null
        XMediatorAds.startWith(activity, "chinchon-android") { init = it }
        val sessionId = (mediation.await { init } as InitResult.Success).sessionId

        val rewarded = AdEvents()
        XMediatorAds.rewarded.addListener(rewarded)
        // Show with no placement and nothing loaded fails with NotRequested, recorded with an
        // empty placement id.
        XMediatorAds.rewarded.show(activity)
        XMediatorAds.rewarded.load("chinchon-rewarded")
        mediation.await { XMediatorAds.rewarded.isReady("chinchon-rewarded").takeIf { it } }
        XMediatorAds.rewarded.show("chinchon-rewarded", activity)
        // Eight events: the early failure, then seven for the placement, ending with the "loaded"
        // of the automatic reload after "dismissed".
        mediation.await { rewarded.events.takeIf { it.size == 8 } }
        assertEquals(
            listOf("failedToShow ''") +
                listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed", "loaded").map { "$it 'chinchon-rewarded'" },
            rewarded.events,
        )
        assertEquals(listOf(ShowError.NotRequested), rewarded.showErrors)
        assertEquals("fyber-rewarded", rewarded.filledBy.information.id)
        mediation.await {
            // singleOrNull gives a value only for exactly one "earned_reward"; none or several
            // keep await polling.
            mediation.server.events(sessionId).singleOrNull { it.getString("event") == "earned_reward" }
        }

        val interstitial = AdEvents()
        XMediatorAds.interstitial.addListener(interstitial)
        XMediatorAds.interstitial.load("chinchon-interstitial")
        XMediatorAds.interstitial.show(activity)
        mediation.await { XMediatorAds.interstitial.isReady().takeIf { it } }
        // No interstitial was loaded for "chinchon-rewarded", so this fails with NotRequested. The
        // show without a placement on the next line shows the loaded one.
        XMediatorAds.interstitial.show("chinchon-rewarded", activity)
        XMediatorAds.interstitial.show(activity)
        mediation.await { interstitial.events.takeIf { it.size == 8 } }
        assertEquals(
            listOf("failedToShow ''", "loaded 'chinchon-interstitial'", "failedToShow 'chinchon-rewarded'") +
                listOf("showed", "impression", "clicked", "dismissed", "loaded").map { "$it 'chinchon-interstitial'" },
            interstitial.events,
        )
        assertEquals(listOf(ShowError.Loading, ShowError.NotRequested), interstitial.showErrors)
        assertEquals("fyber-interstitial", interstitial.filledBy.information.id)
    }
}
