/*
 * Checks that consent set through XMediatorSdk after start-up is kept. A new ConsentManager
 * attached to the same Application reads back an equal value, and the XMediatorAds getter returns
 * it too.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun consentSetIsReadBackAfterARestartOfTheCore() {
        var init: InitResult? = null
        XMediatorAds.startWith(mediation.activity(), "chinchon-android") { init = it }
        mediation.await { init }
        val consent = ConsentInformation(hasUserConsent = false, doNotSell = true, isChildDirected = true)

        XMediatorSdk.consentInformation = consent

        // Waits until the getter returns the new value before the stored value is read.
        mediation.await { XMediatorSdk.consentInformation.takeIf { it == consent } }
        // The stored consent is read through a new instance attached to the same Application, not
        // through the one the SDK holds.
        val restarted = ConsentManager().apply { attach(mediation.application) }
        assertEquals(consent, restarted.consentInformation())
        assertEquals(consent, XMediatorAds.consentInformation)
    }
}
