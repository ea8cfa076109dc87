/*
 * Reacts to NetworksConsent emissions only in the Success case. It points the vendors list button
 * at CMPVendorsActivity and shows counts of unsupported and not-granted vendors using formatted
 * string resources. Each count label is hidden when its count is zero. Any other emission leaves
 * the views as they were.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.view.View
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import kotlinx.coroutines.flow.FlowCollector

internal class NetworksConsentFlowCollector(private val activity: PrivacySettingsActivity) :
    FlowCollector<NetworksConsent> {

    companion object {

        fun onVendorsListClick(activity: PrivacySettingsActivity, view: View) {
            CMPVendorsActivity.launch(activity)
        }
    }

    override suspend fun emit(value: NetworksConsent) {
        // A value that is not a Success, including NotAvailable, skips everything, so the listener
        // and labels from an earlier emission stay in place.
        if (value != NetworksConsent.NotAvailable && value is NetworksConsent.Success) {
            // The click listener is set again on each Success, replacing the one set before.
            activity.binding.vendorsListButton.setOnClickListener {
                onVendorsListClick(
                    activity,
                    view = it,
                )
            }
            val networksConsent = value

            if (networksConsent.unavailableNetworks.isEmpty()) {
                activity.binding.unsupportedVendors.visibility = View.GONE
            } else {
                activity.binding.unsupportedVendors.text = activity.getString(
                    R.string.com_weldedor_string_count_unsupported_vendors,
                    networksConsent.unavailableNetworks.size,
                )
                activity.binding.unsupportedVendors.visibility = View.VISIBLE
            }

            // The two not-granted lists are summed, so 2 TCF and 3 AC entries give 5. A network
            // that appears in both lists is counted twice.
            val vendorsNotAvailable =
                networksConsent.tcfNotGrantedNetworks.size + networksConsent.acNotGrantedNetworks.size

            if (vendorsNotAvailable == 0) {
                activity.binding.notGrantedVendors.visibility = View.GONE
            } else {
                activity.binding.notGrantedVendors.text = activity.getString(
                    R.string.com_weldedor_string_count_not_granted_vendors,
                    vendorsNotAvailable,
                )
                activity.binding.notGrantedVendors.visibility = View.VISIBLE
            }

        }
    }
}
