/*
 * Checks a first initialize with user properties and consent in InitSettings. The one configured
 * network must start, and its SDK must then report itself initialized. The init request the server
 * recorded for the session must carry the user id, custom properties and consent. A second
 * initialize in the same process is refused with ReInit.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XMediatorSdkInitializeTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun initialisesTheConfiguredNetworkOnceAndRefusesASecondInitialise() {
        val settings = InitSettings(
            userProperties = UserProperties("player-7", CustomProperties.Builder().addInt("level", 12).build()),
            consentInformation = ConsentInformation(hasUserConsent = true, doNotSell = false),
        )
        var init: InitResult? = null
        var mediationResult: MediationResult? = null
        // The network SDK must start out uninitialized, so the later check shows that initialize
        // is what started it.
        assertFalse(InneractiveAdManager.wasInitialized())

        XMediatorSdk.initialize(mediation.activity(), "chinchon-android", settings, { init = it }, { mediationResult = it })

        val success = mediation.await { init } as InitResult.Success
        val networks = mediation.await { mediationResult }.networks
        assertEquals(listOf("Fyber"), networks.map { it.name })
        assertTrue(networks.single() is NetworkInitResult.Success)
        assertTrue(InneractiveAdManager.wasInitialized())
        // Looks up the server's record of this session's init request, as JSON, by the session id
        // from the Success.
        val request = mediation.server.initRequest(success.sessionId)
        assertEquals("player-7", request.getString("userId"))
        // The "level" entry added with addInt must arrive as the number 12 under
        // "customProperties".
        assertEquals(12, request.getJSONObject("customProperties").getInt("level"))
        assertTrue(request.getJSONObject("consent").getBoolean("hasUserConsent"))

        var second: InitResult? = null
        XMediatorSdk.initialize(mediation.activity(), "chinchon-android") { second = it }
        // Refused because the core already initialized successfully in this process.
        assertEquals(InitResult.Error.ReInit, mediation.await { second })
    }
}
