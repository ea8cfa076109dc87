/*
 * Drives each debugging suite screen against an SDK started with a fixed app key and fixed consent
 * settings, and checks that each screen shows that state. The test writes consent strings to
 * preferences and adds a shadow accelerometer. It then initializes, makes one interstitial load
 * that fills and one that fails, and opens the suite both by shaking and by an API call. The
 * helpers then visit the integration report, event viewer, privacy and developer screens, in that
 * order. They depend on the earlier steps: the event viewer expects exactly the two loads made
 * before, and the privacy screens expect the preferences written first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.load
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteScreensTest {
    @get:Rule
    val mediation = MediationServerRule()
    /**
     * Set in the test before the shake helper sends events to it. The shadow sensor manager only
     * delivers those events to listeners registered on this sensor.
     */
    private lateinit var accelerometer: Sensor

    @Test
    fun eachScreenShowsTheStateOfTheInitialisedSdk() {
        // Must run before initialization and before any screen opens. The privacy screens later
        // must show these same values.
        cmpLeftConsentStrings()
        val sensors = mediation.application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The accelerometer is added to the shadow sensor manager before the activity and SDK
        // start, so a shake listener can register on it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val activity = mediation.activity()
        var init: InitResult? = null
        // Holds user consent true and do-not-sell and child-directed false. The privacy screen
        // later shows the two false flags, and the share report carries the consent.
        val settings = InitSettings(consentInformation = ConsentInformation(hasUserConsent = true, doNotSell = false, isChildDirected = false))
        XMediatorSdk.initialize(activity, SUITE_APP_KEY, settings, { init = it })
        // The callback stores the result, and the block gives it back only once it is a Success.
        mediation.await { init as? InitResult.Success }
        // One interstitial that fills and one request for an unknown placement. The event viewer
        // later expects exactly these two entries, in reverse order.
        mediation.loadInterstitial(activity)
        assertTrue(mediation.load(Interstitial.create(activity, "chinchon-unknown-placement")).loadError is LoadError.RequestFailed)

        shakeOpensTheSuiteOverTheApp(sensors)

        XMediatorSdk.openDebuggingSuite(activity)
        val menu = mediation.startedActivity<DebuggingSuiteActivity>()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.buttonPrivacySettings).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.buttonEventViewer).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.buttonInAppTesting).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.containerSelectedPartner).visibility)

        integrationReportShowsTheConfiguredNetworks(menu)
        eventViewerShowsTheLatestEventOfEachAd(menu)
        privacySettingsShowTheConsentTheSdkHolds(menu)
        developerSettingsAskTheSdk(menu)
    }

    /**
     * Writes the TCF keys into the app's default preferences file, whose name is the package name
     * followed by _preferences. commit writes at once, so the values are stored before the SDK
     * starts.
     */
    private fun cmpLeftConsentStrings() {
        val application = mediation.application
        application.getSharedPreferences("${application.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", TC_STRING)
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.")
            .putString("IABTCF_VendorConsents", "00001")
            .commit()
    }

    /**
     * Two opposite readings of 40 on the x axis make the shake. It must add exactly one view on
     * the app's decor, and clicking that view must start the suite menu.
     */
    private fun shakeOpensTheSuiteOverTheApp(sensors: SensorManager) {
        val app = mediation.activity()
        // The root view of the content view is the window's decor. The shake trigger is added
        // there, so its child count is compared before and after the shake.
        val decor = app.findViewById<View>(android.R.id.content).rootView as ViewGroup
        val before = decor.childCount
        for (x in listOf(40f, -40f)) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 0f)).build())
        }
        assertEquals(before + 1, decor.childCount)
        // The added view sits at index before, the first slot after the app's own children.
        decor.getChildAt(before).performClick()
        mediation.startedActivity<DebuggingSuiteActivity>()
    }

    private fun integrationReportShowsTheConfiguredNetworks(menu: Activity) {
        menu.findViewById<View>(R.id.buttonIntegrationReport).performClick()
        val report = mediation.startedActivity<IntegrationReportActivity>()
        val integrations = report.findViewById<LinearLayout>(R.id.sdk_integrations)
        // The block returns the layout only when it has four rows. Until then it returns null,
        // since rows may still be on their way.
        mediation.await { integrations.takeIf { it.childCount == 4 } }
        val versions = listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version)
        // Each row reads as name, SDK version and adapter version joined by spaces, one row per
        // configured network, in the listed order.
        assertEquals(
            listOf("Fyber 8.3.1 8.3.1.0", "IronSource 7.9.0 7.9.0.0", "FairBid 3.50.0 3.50.0.0", "Pangle 5.8.0.7 5.8.0.7.0"),
            integrations.children.map { row -> versions.joinToString(" ") { row.findViewById<TextView>(it).text.toString() } },
        )
        val logo = integrations.getChildAt(0).findViewById<ImageView>(R.id.iv_network_image)
        // The block returns only once the first row's logo was created from the not-supported
        // placeholder drawable.
        mediation.await { logo.drawable?.takeIf { shadowOf(it).createdFromResId == R.drawable.com_weldedor_drawable_baseline_image_not_supported } }
        // A network in the configuration with no adapter in the app is listed apart from the rows
        // above, with its own error text.
        val missing = report.findViewById<LinearLayout>(R.id.adapter_missing_integrations).getChildAt(0)
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.x3m_missing_integrations_view).visibility)
        assertEquals("Retired", missing.findViewById<TextView>(R.id.tv_network_name).text.toString())
        assertEquals("Adapter not found in the app.", missing.findViewById<TextView>(R.id.tv_adapter_error).text.toString())
        assertEquals(SUITE_APP_KEY, report.findViewById<TextView>(R.id.app_key).text.toString())
        assertEquals(report.packageName, report.findViewById<TextView>(R.id.bundle_id).text.toString())

        // The first button in the container shares the report. The started activity is a chooser,
        // and the report's JSON text travels in the wrapped intent.
        report.findViewById<ViewGroup>(R.id.buttonsContainer).getChildAt(0).performClick()
        val chooser = mediation.await { shadowOf(mediation.application).nextStartedActivity }
        // This overload of getParcelableExtra takes the expected class and returns null when the
        // extra is missing, which the non-null assertion turns into a failure.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val json = JSONObject(shared.getStringExtra(Intent.EXTRA_TEXT)!!)
        val integrated = json.getJSONArray("integratedAdapters").let { adapters -> (0 until adapters.length()).map { adapters.getJSONObject(it) } }
        // The shared JSON lists the same networks as the screen, in the same order.
        assertEquals(listOf("Fyber", "IronSource", "FairBid", "Pangle"), integrated.map { it.getString("partnerName") })
        assertEquals("8.3.1.0", integrated[0].getString("adapterVersion"))
        assertEquals("Retired", json.getJSONArray("missingIntegration").getJSONObject(0).getString("partnerName"))
        assertTrue(json.getJSONObject("consentInfomation").getBoolean("hasUserConsent"))
    }

    /**
     * Opens the event viewer from the suite menu. It must list one entry per ad: the failed
     * request first and then the filled interstitial.
     */
    private fun eventViewerShowsTheLatestEventOfEachAd(menu: Activity) {
        menu.findViewById<View>(R.id.buttonEventViewer).performClick()
        val viewer = mediation.startedActivity<EventViewerActivity>()
        val events = viewer.findViewById<ListView>(R.id.eventsList)
        mediation.await { events.adapter.takeIf { it.count == 2 } }
        // The list is laid out so its rows exist as child views. The first two rows are taken in
        // order.
        val (failed, loaded) = events.layOut().children
        assertEquals("chinchon-unknown-placement", failed.findViewById<TextView>(R.id.placementId).text.toString())
        assertEquals("Failed request", failed.findViewById<TextView>(R.id.statusChip).text.toString())
        // A failed request has no network, so its network name stays hidden.
        assertEquals(View.GONE, failed.findViewById<View>(R.id.networkName).visibility)
        assertEquals("chinchon-interstitial", loaded.findViewById<TextView>(R.id.placementId).text.toString())
        assertEquals("Matched request", loaded.findViewById<TextView>(R.id.statusChip).text.toString())
        assertEquals("Fyber", loaded.findViewById<TextView>(R.id.networkName).text.toString())
    }

    /**
     * Opens the privacy screen and checks that it shows the consent strings written at the start
     * and the flags given at initialization. It then checks that the copy button puts the TC
     * string on the clipboard, and that the vendor screen groups networks under its headings.
     */
    private fun privacySettingsShowTheConsentTheSdkHolds(menu: Activity) {
        menu.findViewById<View>(R.id.buttonPrivacySettings).performClick()
        val privacy = mediation.startedActivity<PrivacySettingsActivity>()
        fun text(id: Int) = privacy.findViewById<TextView>(id).text.toString()
        // The fields fill in after the screen starts, so the test waits for the TC string before
        // reading the rest.
        mediation.await { text(R.id.x3m_tcstring).takeIf { it == TC_STRING } }
        assertEquals("1", text(R.id.x3m_gdpr_applies))
        assertEquals("2~1.35~dv.", text(R.id.x3m_additional_consent))
        // No US privacy string was written, so the screen shows N/D.
        assertEquals("N/D", text(R.id.x3m_us_privacy))
        assertEquals("false", text(R.id.x3m_us_privacy_flag))
        assertEquals("false", text(R.id.x3m_child_directed_flag))
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.x3m_has_user_consent_flag).visibility)
        mediation.await { text(R.id.notGrantedVendors).takeIf { it == "Vendors without consent: 1" } }

        privacy.findViewById<View>(R.id.button_copy_tcstring).performClick()
        val clipboard = privacy.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(TC_STRING, clipboard.primaryClip!!.getItemAt(0).text.toString())

        privacy.findViewById<View>(R.id.vendorsListButton).performClick()
        val vendors = mediation.startedActivity<CMPVendorsActivity>()
        val list = vendors.findViewById<LinearLayout>(R.id.networks_consent_list)
        // Eight rows are expected: three headings plus five network rows.
        mediation.await { list.takeIf { it.childCount == 8 } }
        // Plain TextView rows are headings and are read as their text. Other rows join name and
        // vendor id, trimmed so that a row without an id gives only the name, for example "Pangle"
        // but "Retired Vendor id: 89".
        val shown = list.children.map { row ->
            if (row is TextView) row.text.toString()
            else (row.findViewById<TextView>(R.id.name).text.toString() + " " + row.findViewById<TextView>(R.id.vendorId).text).trim()
        }
        assertEquals(
            listOf("Unsupported", "IronSource", "FairBid", "Pangle", "AC not granted", "Retired Vendor id: 89", "TCF granted", "Fyber Vendor id: 5"),
            shown,
        )
    }

    /**
     * The developer settings entry has no view id here, so it is found by its text among the
     * content's children. The screen it opens is taken as the last child added to the content.
     */
    private fun developerSettingsAskTheSdk(menu: Activity) {
        val content = menu.findViewById<ViewGroup>(android.R.id.content)
        content.children.filterIsInstance<TextView>().single { it.text == "Developer settings" }.performClick()
        val screen = content.children.last() as ViewGroup
        // Each level is all children of the views in the level before, and the sequence stops at
        // the first empty level. Flattening it visits every view breadth-first, and single
        // requires exactly one matching label.
        val ready = generateSequence(listOf<View>(screen)) { level -> level.flatMap { (it as? ViewGroup)?.children.orEmpty() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<TextView>().single { it.text == "Is ready any Interstitial?" }
        (ready.parent as View).performClick()
        // The answer to the developer action is shown as a toast.
        assertEquals("Interstitial is ready: false", ShadowToast.getTextOfLatestToast())
    }

    private companion object {
        /**
         * Written to preferences at the start. It must come back unchanged on the privacy screen
         * and on the clipboard.
         */
        const val TC_STRING = "CQBRzAAQBRzAAAHABBENBQFgAP_gAAAAAAAAAAAAAAAA"
    }
}
