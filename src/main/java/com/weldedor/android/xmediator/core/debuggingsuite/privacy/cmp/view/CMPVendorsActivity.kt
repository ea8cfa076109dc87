/*
 * An activity that lists ad networks grouped by consent status. onCreate binds the views, takes a
 * view model from DIComponent and collects its networksConsent stream on a main-dispatcher scope.
 * Each Success emission appends sections in a fixed order: unsupported, TCF not granted, AC not
 * granted, TCF granted and AC granted. Names in the first three sections are shown in red.
 * onDestroy clears the view model and cancels the scope, which ends the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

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
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER")
internal class CMPVendorsActivity : Activity() {

    /**
     * Assigned in onCreate; onDestroy relies on all three having been initialised by then.
     */
    private lateinit var viewModel: CMPVendorsViewModel
    private lateinit var mainScope: CoroutineScope
    private lateinit var binding: CMPVendorsActivityBinding

    companion object {
        /**
         * Logs the request, then starts this activity with an explicit intent from the given
         * context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating CMPVendorsActivity..." }
            val intent = Intent(context, CMPVendorsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

        setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)

        // The layout's own X3MToolbar takes the place of the platform action bar.
        actionBar?.hide()

        viewModel = DIComponent.makeCMPVendorsViewModel()
        mainScope = CoroutineScope(DispatcherProvider().main())
        // Binding has to happen after setContentView, because bind looks the views up by id.
        binding = CMPVendorsActivityBinding.bind(this)

        // The toolbar's navigation button closes this screen.
        binding.toolbar.setNavigationAction {
            finish()
        }

        // The main dispatcher keeps the view additions below on the UI thread; collect suspends
        // until mainScope is cancelled.
        mainScope.launch {
            // Emissions other than Success are ignored. Each Success appends to the list without
            // removing earlier items, so two emissions produce their sections one after the other.
            viewModel.networksConsent.collect { networksConsent ->
                if (networksConsent is NetworksConsent.Success) {
                    // An empty group gets no subtitle at all; true marks its entries as not
                    // granted.
                    if (networksConsent.unavailableNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_unsupported)
                        networksConsent.unavailableNetworks.forEach {
                            addVendorItem(binding.networksConsentList, it, true)
                        }
                    }

                    if (networksConsent.tcfNotGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_not_granted)
                        networksConsent.tcfNotGrantedNetworks.forEach {
                            addVendorItem(binding.networksConsentList, it, true)
                        }
                    }

                    if (networksConsent.acNotGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_not_granted)
                        networksConsent.acNotGrantedNetworks.forEach {
                            addVendorItem(binding.networksConsentList, it, true)
                        }
                    }

                    // Granted groups pass false, so their names keep the normal on-background
                    // color.
                    if (networksConsent.tcfGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_granted)
                        networksConsent.tcfGrantedNetworks.forEach {
                            addVendorItem(binding.networksConsentList, it, false)
                        }
                    }

                    if (networksConsent.acGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_granted)
                        networksConsent.acGrantedNetworks.forEach {
                            addVendorItem(binding.networksConsentList, it, false)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The view model is cleared first, then the scope is cancelled, and only then does the
        // platform teardown run.
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    /**
     * Inflates one vendor row without attaching it and sets the name color from notGranted. The
     * vendor id line is shown only when an id exists; for example, an id of 755 is passed as the
     * text "755" into the vendor_id format string.
     */
    private fun addVendorItem(listView: LinearLayout, consent: NetworkConsent, notGranted: Boolean) {
        val item = LayoutInflater.from(this).inflate(
            R.layout.com_weldedor_list_item_cmp_vendor,
            listView,
            false
        )
        val name = item.findViewById<TextView>(R.id.name)
        name.text = consent.name
        name.setTextColor(
            ContextCompat.getColor(
                item.context,
                if (notGranted) R.color.com_weldedor_color_x3m_red else R.color.com_weldedor_color_on_background
            )
        )

        val vendorId = consent.vendorId
        val vendorIdTextView = item.findViewById<TextView>(R.id.vendorId)
        if (vendorId == null) {
            // GONE rather than INVISIBLE, so a network without a vendor id takes up no row space.
            vendorIdTextView.visibility = View.GONE
        } else {
            vendorIdTextView.visibility = View.VISIBLE
            vendorIdTextView.text = listView.context.getString(R.string.com_weldedor_string_vendor_id, vendorId.toString())
        }

        listView.addView(item)
    }

    /**
     * title is a string resource id, and the inflated root is expected to be a TextView.
     */
    private fun addSubtitle(listView: LinearLayout, title: Int) {
        val item = LayoutInflater.from(this).inflate(
            R.layout.com_weldedor_list_item_cpm_list_subtitle,
            listView,
            false
        ) as TextView

        item.text = getString(title)
        listView.addView(item)
    }

    /**
     * The private constructor means instances come only from bind, which holds the two views
     * looked up once.
     */
    class CMPVendorsActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val networksConsentList: LinearLayout
    ) {
        companion object {
            /**
             * If either id is missing from the current content view, findViewById returns null and
             * passing it to the non-null constructor parameter throws.
             */
            fun bind(activity: CMPVendorsActivity): CMPVendorsActivityBinding {
                val toolbar = activity.findViewById<X3MToolbar>(R.id.toolbar)
                val networksConsentList = activity.findViewById<LinearLayout>(R.id.networks_consent_list)

                return CMPVendorsActivityBinding(toolbar = toolbar, networksConsentList = networksConsentList)
            }
        }
    }
}
