/*
 * Builds an Android screen that fills a report layout from a presenter's flows: app identifiers, a
 * share payload and per-network integration statuses. onCreate makes a main-dispatcher coroutine
 * scope, gets the presenter from DIComponent and launches three collectors that write into views
 * as values arrive. Integration statuses are split by type into successful and missing-adapter
 * rows, each inflated into its own container, while a failure of that flow shows an error message
 * instead. onDestroy cancels the scope before clearing the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.di.DIComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Activity that shows integration report data from the current installation
 */
class IntegrationReportActivity : Activity() {
    /**
     * Assigned in onCreate and used again in onDestroy; any access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: IntegrationReportContract
    private lateinit var mainScope: CoroutineScope
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The main dispatcher lets every collector body below update views directly without
        // switching threads.
        mainScope = CoroutineScope(DispatcherProvider().main())

        window.statusBarColor = ContextCompat.getColor(
            this,
            R.color.com_weldedor_color_x3m_red
        )
        // Must run before any findViewById call below, or those lookups would find no views.
        setContentView(R.layout.com_weldedor_layout_activity_integration_report)

        actionBar?.hide()
        // Must be assigned before the toolbar lambda and the collectors, which all read it.
        presenter = DIComponent.integrationReportPresenter()


        findViewById<X3MToolbar>(R.id.toolbar).apply {
            setNavigationAction { finish() }
            buttons {
                // A click only notifies the presenter; the chooser opens later, when the shareInfo
                // collector receives a value.
                addShareButton {
                    presenter.onShareClicked()
                }
            }
        }

        mainScope.launch {
            // Each emission overwrites all six text fields, so the latest app info is what stays
            // on screen.
            presenter.appInfoUI.collect { appInfo ->
                XMediatorLogger.debug(Category.debuggingSuite) { "App info -> appKey: ${appInfo.appKey}, SDK Version: ${appInfo.sdkVersion}, App Version: ${appInfo.appVersion}, Bundle ID: ${appInfo.bundleId}" }
                findViewById<TextView>(R.id.app_key).text = appInfo.appKey
                findViewById<TextView>(R.id.sdk_version).text = appInfo.sdkVersion
                findViewById<TextView>(R.id.app_version).text = appInfo.appVersion
                findViewById<TextView>(R.id.bundle_id).text = appInfo.bundleId
                findViewById<TextView>(R.id.ifa_id).text = appInfo.ifa
                findViewById<TextView>(R.id.xifa_id).text = appInfo.xIfa
            }
        }
        mainScope.launch {
            // Every emitted value opens a new chooser that carries the data's toJsonString output
            // as plain text.
            presenter.shareInfo.collect { data ->
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, data.toJsonString())
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, "Integration report"))
            }
        }

        addIntegrationsSection()
    }

    private fun addIntegrationsSection() {
        mainScope.launch {
            // catch only handles failures from upstream of it; the view updates run in collect.
            presenter.integrations
                .catch { setErrorMessage(R.string.com_weldedor_string_sdk_integrations_error) }
                .collect { statuses ->
                    addSdkIntegrations(statuses.filterIsInstance<NetworkStatus.Successful>())
                    addMissingIntegrations(statuses.filterIsInstance<NetworkStatus.MissingAdapter>())
                }
        }
    }

    private fun addMissingIntegrations(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val container: LinearLayout = findViewById(R.id.adapter_missing_integrations)
        // With no missing adapters the whole section is hidden rather than left empty.
        if (missingAdapters.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
            for (adapter in missingAdapters) {
                XMediatorLogger.debug(Category.debuggingSuite) { "Missing adapter -> name: ${adapter.name}, error: ${adapter.error}" }
                // The container is passed only for layout params; with attachToRoot false the item
                // view itself is returned and added once by addView.
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.com_weldedor_layout_list_item_missing_partner, container, false)
                itemView.findViewById<TextView>(R.id.tv_network_name).text = adapter.name
                itemView.findViewById<TextView>(R.id.tv_adapter_error).text = adapter.error
                // The network image is looked up by the adapter name, the same name shown in the
                // row.
                itemView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(adapter.name)
                container.addView(itemView)
            }
        }
    }

    private fun addSdkIntegrations(integrations: List<NetworkStatus.Successful>) {
        val container: LinearLayout = findViewById(R.id.sdk_integrations)
        // An empty list does not hide the section; it reuses the error TextView to show the
        // empty-state string.
        if (integrations.isEmpty()) {
            val errorMessage = findViewById<TextView>(R.id.sdk_integrations_error_message)
            errorMessage.visibility = View.VISIBLE
            errorMessage.text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
        } else {
            // Hides any message left from an earlier empty result before rows are added.
            findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE
            for (integration in integrations) {
                XMediatorLogger.debug(Category.debuggingSuite) { "SDK integration -> name: ${integration.name}, SDK Version: ${integration.sdkVersion}, Adapter Version: ${integration.adapterVersion}" }
                val itemView = LayoutInflater.from(this)
                    .inflate(R.layout.com_weldedor_layout_list_item_success_partner, container, false)
                itemView.findViewById<TextView>(R.id.tv_network_name).text = integration.name
                itemView.findViewById<TextView>(R.id.tv_sdk_version).text = integration.sdkVersion
                itemView.findViewById<TextView>(R.id.tv_adapter_version).text = integration.adapterVersion
                itemView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(integration.name)
                container.addView(itemView)
            }
        }
    }

    /**
     * Used on flow failure: hides the missing-adapter section and shows the given string in the
     * shared message view, leaving any rows already added in the integrations container.
     */
    private fun setErrorMessage(messageRes: Int) {
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        val errorMessage = findViewById<TextView>(R.id.sdk_integrations_error_message)
        errorMessage.visibility = View.VISIBLE
        errorMessage.text = getString(messageRes)
    }

    override fun onDestroy() {
        // Cancelling first stops the collectors before the presenter is cleared, so none of them
        // reads a cleared presenter.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    companion object {
        /**
         * Starts the screen with an explicit intent and no extras; everything shown comes from the
         * presenter.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
