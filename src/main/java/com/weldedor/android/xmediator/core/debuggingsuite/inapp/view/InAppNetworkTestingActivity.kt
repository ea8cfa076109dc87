/*
 * Shows a list of networks and lets the user start or stop a test on one of them, after a
 * confirmation dialog. The view model comes from DIComponent, and two coroutines on the main
 * dispatcher collect from it. The networks flow feeds the adapter and records which row is
 * selected; the navigation flow closes the screen on Exit. Tapping the selected row asks to stop
 * the test, and tapping any other row asks to start one. onDestroy clears the click listener and
 * cancels the scope, so neither collector outlives the activity.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.AlertDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.Navigation
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.di.DIComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InAppNetworkTestingActivity : Activity() {

    private lateinit var viewModel: InAppNetworkTestingContract
    private lateinit var adapter: NetworksListAdapter
    private lateinit var mainScope: CoroutineScope

    /**
     * -1 means no row is selected, so any tap offers the start dialog.
     */
    private var selectedIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(
            this,
            R.color.com_weldedor_color_x3m_red,
        )
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        actionBar?.hide()
        // Both collectors run in this scope, which onDestroy cancels.
        mainScope = CoroutineScope(Dispatchers.Main)
        viewModel = DIComponent.inAppNetworkTestingViewModel()
        adapter = NetworksListAdapter().apply {
            setOnItemClickListener { index ->
                if (index == selectedIndex) {
                    showStopDialog()
                } else {
                    showStartDialog(index)
                }
            }
        }
        setupViews()
        mainScope.launch {
            viewModel.networks.collect { items ->
                selectedIndex = items.indexOfFirst(NetworkUI::isSelected)
                adapter.submitList(items)
            }
        }
        mainScope.launch {
            viewModel.navigation.collect { navigation ->
                if (navigation is Navigation.Exit) {
                    finish()
                }
            }
        }
    }

    private fun setupViews() {
        findViewById<ListView>(R.id.networksList).run {
            setAdapter(this@InAppNetworkTestingActivity.adapter)
            // Each row the ListView recycles is cast to NetworkItemView and told it was recycled,
            // so the adapter must produce only that view type.
            setRecyclerListener { view ->
                (view as NetworkItemView).onViewRecycled()
            }
        }
        findViewById<X3MToolbar>(R.id.toolbar).setNavigationAction {
            finish()
        }
    }

    private fun showStartDialog(index: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                viewModel.onNetworkSelected(index)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showStopDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.stopTest()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    override fun onDestroy() {
        // Dropping the listener releases the lambda that refers to this activity and its dialogs.
        adapter.setOnItemClickListener(null)
        mainScope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Logs under the debugging suite category before starting the activity with a plain
         * explicit intent.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating InAppNetworkTestingActivity..." }
            val intent = Intent(context, InAppNetworkTestingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
