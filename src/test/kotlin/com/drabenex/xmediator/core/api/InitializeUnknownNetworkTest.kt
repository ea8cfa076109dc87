/*
 * Checks that initialize still succeeds when the config names a network class that does not exist.
 * The per-network results must report that entry as InvalidClassname while the other network
 * starts.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializeUnknownNetworkTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun aConfiguredClassThatDoesNotExistIsReportedAsInvalidClassname() {
        var init: InitResult? = null
        var result: MediationResult? = null
        // The five-argument form takes a second callback, which receives a MediationResult with
        // one entry per configured network.
        XMediatorSdk.initialize(
            mediation.activity(), "chinchon-android-unknown-network", InitSettings(), { init = it }, { result = it }
        )

        mediation.await { init as? InitResult.Success }
        val networks = mediation.await { result }.networks.associateBy { it.name }
        assertTrue(networks.getValue("Fyber") is NetworkInitResult.Success)
        // The cast throws if "Retired" reported success, so the test fails before the error is
        // compared.
        val retired = networks.getValue("Retired") as NetworkInitResult.Failure
        assertEquals(InstanceError.InvalidClassname, retired.error)
    }
}
