/*
 * Checks that ConsentUtils, once the SDK has started, reads the IAB consent strings a consent tool
 * leaves in the app's default shared preferences.
 */
package com.drabenex.xmediator.core.api

import android.content.Context
import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun consentUtilsReadTheStringsACmpLeft() {
        var init: InitResult? = null
        XMediatorAds.startWith(mediation.activity(), "chinchon-android") { init = it }
        mediation.await { init }
        // "<package>_preferences" is the file Android uses for default shared preferences.
        // commit() writes synchronously, so the values are present before the reads below.
        mediation.application.getSharedPreferences("${mediation.application.packageName}_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString("IABTCF_TCString", "CPzHq4APzHq4AAHABBENC")
            .putString("IABTCF_VendorConsents", "0010")
            .putString("IABTCF_AddtlConsent", "1~89.2008")
            .putInt("IABTCF_gdprApplies", 1)
            .commit()

        assertEquals("CPzHq4APzHq4AAHABBENC", ConsentUtils.getTcString())
        assertEquals(1, ConsentUtils.getGdprApplies())
        // The vendor consent string has one digit per vendor id, counted from 1. "0010" has a 1
        // only at position 3, so vendor 3 has consent and vendor 2 does not.
        assertTrue(ConsentUtils.hasTcConsent(3)!!)
        assertFalse(ConsentUtils.hasTcConsent(2)!!)
        // The ids after the "~" are 89 and 2008, so 2008 has consent and 90, which is not listed,
        // does not.
        assertTrue(ConsentUtils.hasAcConsent(2008)!!)
        assertFalse(ConsentUtils.hasAcConsent(90)!!)
        // No US privacy string was written, so the getter gives null.
        assertNull(ConsentUtils.getUsPrivacyString())
    }
}
