/*
 * Shows the debugging suite's main menu, whose buttons open the report, in-app testing, privacy,
 * event viewer and developer settings screens. Feature toggles decide which buttons are shown. On
 * create it attaches the DI component and takes a MainMenuContract from it. It then collects that
 * contract's selected-network flow to show or hide the in-app testing button and the
 * selected-partner card. The finish-test button asks for confirmation before calling
 * onFinishTestClicked. On destroy, both the view model's scope and this activity's own scope are
 * cancelled.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.di.DIComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DebuggingSuiteActivity : Activity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as an
         * application context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: MainMenuContract
    private lateinit var mainScope: CoroutineScope

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_background)
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()

        // Dispatchers.Main keeps the view updates in the collector on the UI thread; this scope is
        // separate from the view model's and is owned by this activity.
        mainScope = CoroutineScope(Dispatchers.Main)
        // The contract is requested only after the component has been attached to the application.
        DIComponent.attach(application)
        viewModel = DIComponent.mainMenuContract()

        // Listeners and the toggle-based visibility defaults are set before the collector is
        // launched.
        bindClickListeners()

        mainScope.launch {
            viewModel.selectedNetwork
                .collect { network ->
                    if (XMediatorToggles.liveTestingEnabled) {
                        findViewById<View>(R.id.buttonInAppTesting).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
                    }

                    // For example, network "X" with live testing on shows the card with the name
                    // "X" and that network's image; a null network or live testing off hides the
                    // card.
                    if (network != null && XMediatorToggles.liveTestingEnabled) {
                        findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text = network
                        findViewById<View>(R.id.containerSelectedPartner).visibility = View.VISIBLE
                        findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(network)
                    } else {
                        findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
                    }
                }
        }
    }

    override fun onDestroy() {
        // The view model is cleared first, then the collector is cancelled so no view is touched
        // after the activity is destroyed.
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun bindClickListeners() {
        // Close, report, in-app testing and finish-test listeners are bound whatever the toggles
        // are.
        findViewById<View>(R.id.iconToolbarClose).setOnClickListener(::onCloseClicked)
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener(::onIntegrationReportClicked)
        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener(::onInAppTestingClicked)
        findViewById<View>(R.id.buttonFinishTest).setOnClickListener(::onFinishTestButtonClicked)

        if (!XMediatorToggles.liveTestingEnabled) {
            findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
        }

        // The privacy and event viewer buttons are made visible and wired only when their toggles
        // are on; otherwise their visibility is left as the layout defines it.
        if (XMediatorToggles.isConsentResolverEnabled) {
            findViewById<View>(R.id.buttonPrivacySettings).apply {
                visibility = View.VISIBLE
                setOnClickListener(::onPrivacySettingsClicked)
            }
        }

        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener(::onEventViewerClicked)
            }
        }

        addDeveloperSettingsButton()
    }

    private fun addDeveloperSettingsButton() {
        // When the toggle is off nothing is added, so the button does not exist at all.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val button = TextView(this)
        button.text = "Developer settings"
        button.setOnClickListener(::onDeveloperSettingsClicked)

        // The value named sizeInPt is converted as dp using the system display metrics, and toInt
        // truncates the result: at density 2.625, 8 gives 21 px of padding on each side.
        val sizeInPt = 8.0f
        val sizeInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            sizeInPt,
            Resources.getSystem().displayMetrics
        ).toInt()
        button.setPadding(sizeInPixels, sizeInPixels, sizeInPixels, sizeInPixels)

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Pins the button to the bottom centre of the content frame.
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
        // addContentView places the button over the inflated layout instead of replacing it.
        addContentView(button, params)
    }

    /**
     * Only the positive button ends the test; the negative button just dismisses the dialog.
     */
    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun onCloseClicked(view: View) {
        // Closes only this menu; the screens it opened are separate activities.
        finish()
    }

    private fun onIntegrationReportClicked(view: View) {
        IntegrationReportActivity.launch(this)
    }

    private fun onInAppTestingClicked(view: View) {
        InAppNetworkTestingActivity.launch(this)
    }

    private fun onFinishTestButtonClicked(view: View) {
        showStopTestDialog()
    }

    private fun onPrivacySettingsClicked(view: View) {
        PrivacySettingsActivity.launch(this)
    }

    private fun onEventViewerClicked(view: View) {
        EventViewerActivity.launch(this)
    }

    private fun onDeveloperSettingsClicked(view: View) {
        DeveloperSettingsScreen.showIn(this)
    }
}
