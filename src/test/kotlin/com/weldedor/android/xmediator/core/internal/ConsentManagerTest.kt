/*
 * Checks that networkParams("eea") on a ConsentManager with saved consent gives the two saved
 * flags under their keys, the area as given, and adapter_consent_resolver as false.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import org.junit.Assert.assertEquals
import org.junit.Test

class ConsentManagerTest {

    @Test
    fun networksGetTheConsentKeysTheirAdaptersReadAndOnlyThoseTheAppSet() {
        val consent = ConsentManager()
        // Map equality fails on any extra or missing key, so exactly these four entries must come
        // out.
        consent.save(ConsentInformation(hasUserConsent = true, isChildDirected = false))

        assertEquals(
            mapOf(
                "com_drabenex_xmediator_has_user_consent" to true,
                "com_weldedor_xmediator_is_child_directed" to false,
                "com_drabenex_xmediator_economic_area" to "eea",
                "adapter_consent_resolver" to false,
            ),
            consent.networkParams("eea")
        )
    }
}
