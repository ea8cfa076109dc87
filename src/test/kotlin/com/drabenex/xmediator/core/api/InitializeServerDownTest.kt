/*
 * Checks that initialize reports RequestFailed both when the server cannot be reached and when the
 * server does not know the app key. It also checks that neither failure keeps a later initialize
 * from succeeding.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InitResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializeServerDownTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun failedRequestsAreRequestFailedAndLeaveTheCoreFreeToTryAgain() {
        // The server is stopped before the first call, so the init request has nothing to connect
        // to.
        mediation.server.stop()
        var serverDown: InitResult? = null
        XMediatorSdk.initialize(mediation.activity(), "chinchon-android") { serverDown = it }
        assertEquals(InitResult.Error.RequestFailed, mediation.await { serverDown })

        mediation.startServer()
        var unknownApp: InitResult? = null
        XMediatorSdk.initialize(mediation.activity(), "no-such-app") { unknownApp = it }
        assertEquals(InitResult.Error.RequestFailed, mediation.await { unknownApp })

        var retry: InitResult? = null
        XMediatorSdk.initialize(mediation.activity(), "chinchon-android") { retry = it }
        // Only a Success ends the wait. An error gives null from as?, so await keeps polling until
        // its 20 s deadline fails the test.
        mediation.await { retry as? InitResult.Success }
    }
}
