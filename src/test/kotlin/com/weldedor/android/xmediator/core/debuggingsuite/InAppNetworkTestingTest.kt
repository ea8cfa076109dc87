/*
 * Checks that a network picked on the suite's in-app testing screen is stored, stays selected when
 * the screen is reopened, and alone fills interstitial loads until the test is finished. The SDK
 * is started through XMediatorAds, and the suite menu is opened from it. A network is picked and
 * confirmed, and the kept DataStore file and the menu are checked. Then a load must return only
 * that network. After the test is finished and confirmed, the selection must be gone and the whole
 * waterfall must load again.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.AlertDialog
import android.view.View
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class InAppNetworkTestingTest {
    @get:Rule
    val mediation = MediationServerRule()

    @Test
    fun theNetworkChosenForTestingIsKeptAndAloneFillsTheWaterfallUntilTheTestStops() {
        val activity = mediation.activity()
        var init: InitResult? = null
        XMediatorAds.startWith(activity, SUITE_APP_KEY) { init = it }
        mediation.await { init as? InitResult.Success }
        XMediatorAds.openDebuggingSuite(activity)
        val menu = mediation.startedActivity<DebuggingSuiteActivity>()

        menu.findViewById<View>(R.id.buttonInAppTesting).performClick()
        val testing = mediation.startedActivity<InAppNetworkTestingActivity>()
        val networks = testing.findViewById<ListView>(R.id.networksList)
        // The list fills after the screen starts, so the test waits for all four networks before
        // reading rows.
        mediation.await { networks.adapter.takeIf { it.count == 4 } }
        // The networks are listed in alphabetical order, so Fyber sits at index 1.
        assertEquals(listOf("FairBid", "Fyber", "IronSource", "Pangle"), networks.layOut().checkedTexts().map { it.text.toString() })
        val fyber = networks.getChildAt(1)
        assertFalse(fyber.checkedTexts().single().isChecked)
        // Clicking the row selects Fyber, and the selection takes effect only after the dialog is
        // confirmed.
        fyber.performClick()
        confirm()
        mediation.await { testing.takeIf { it.isFinishing } }
        // The DataStore file is read as raw text, so this only checks that the network's name
        // appears in it.
        assertTrue(keptSelection().contains("Fyber"))

        val partner = menu.findViewById<TextView>(R.id.containerSelectedPartnerPartnerName)
        mediation.await { partner.takeIf { it.text.toString() == "Fyber" } }
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.containerSelectedPartner).visibility)
        menu.findViewById<View>(R.id.buttonInAppTesting).performClick()
        val reopened = mediation.startedActivity<InAppNetworkTestingActivity>().findViewById<ListView>(R.id.networksList)
        mediation.await { reopened.adapter.takeIf { it.count == 4 } }
        // The reopened screen must show the kept choice checked, which the block waits for.
        mediation.await { reopened.layOut().getChildAt(1).checkedTexts().single().takeIf { it.isChecked } }

        val tested = mediation.loadInterstitial(activity)
        // While the test runs, the waterfall holds only the chosen network.
        assertEquals(listOf("Fyber"), tested.instances.map { it.information.name })

        menu.findViewById<View>(R.id.buttonFinishTest).performClick()
        confirm()
        mediation.await { menu.findViewById<View>(R.id.containerSelectedPartner).takeIf { it.visibility == View.GONE } }
        assertFalse(keptSelection().contains("Fyber"))
        val whole = mediation.loadInterstitial(activity)
        // After finishing, both configured instances return: the first fails, and the chosen
        // network fills after it.
        assertEquals(listOf("Retired", "Fyber"), whole.instances.map { it.information.name })
        assertTrue(whole.instances.first() is InstanceResult.Failure)
    }

    /** The preferences file of the suite's DataStore. */
    private fun keptSelection(): String =
        File(mediation.application.filesDir, "datastore/com_weldedor_xmediator_debugging_suite.preferences_pb").readText()

    /**
     * Clicks the positive button of the latest dialog, then resets the shadow so a later call
     * cannot find this dialog again.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowAlertDialog.reset()
    }

    /**
     * Collects CheckedTextViews depth-first in child order, whether the view is one itself or
     * holds them at any depth. Other views give an empty list.
     */
    private fun View.checkedTexts(): List<CheckedTextView> = when (this) {
        is CheckedTextView -> listOf(this)
        is android.view.ViewGroup -> children.flatMap { it.checkedTexts() }
        else -> emptyList()
    }
}
