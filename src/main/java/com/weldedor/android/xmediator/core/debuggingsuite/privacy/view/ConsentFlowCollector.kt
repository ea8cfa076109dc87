/*
 * Renders each emitted Consent into the privacy settings screen through the activity's view
 * binding, so every emission overwrites what the previous one showed. Any null field is displayed
 * as "N/D". The TC and AC copy buttons appear only when their string is not blank. The CMP section
 * and vendors list button are hidden only when both strings are null or empty. Whether the
 * user-consent row appears is decided by the activity's shouldShowUserConsentFlag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.view.View
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import kotlinx.coroutines.flow.FlowCollector

internal class ConsentFlowCollector(private val activity: PrivacySettingsActivity) :
    FlowCollector<Consent> {
    override suspend fun emit(value: Consent) {
        val consent = value
        // The container is made visible on the first emission, and nothing in this collector hides
        // it again.
        activity.binding.consentInformationContainer.visibility = View.VISIBLE
        activity.binding.gdprAppliesTextView.text = consent.gdprApplies?.toString() ?: "N/D"

        activity.binding.tcStringTextView.apply {
            val tcStringValue = consent.tcString
            // The copy button is set to INVISIBLE rather than GONE, so it keeps its space in the
            // layout when there is no string to copy.
            if (tcStringValue.isNullOrBlank()) {
                activity.binding.buttonCopyTcString.visibility = View.INVISIBLE
                text = "N/D"
            } else {
                activity.binding.buttonCopyTcString.visibility = View.VISIBLE
                text = consent.tcString
            }
        }

        activity.binding.acStringTextView.apply {
            val acStringValue = consent.acString
            if (acStringValue.isNullOrBlank()) {
                activity.binding.buttonCopyAcString.visibility = View.INVISIBLE
                text = "N/D"
            } else {
                activity.binding.buttonCopyAcString.visibility = View.VISIBLE
                text = consent.acString
            }
        }

        activity.binding.usPrivacyTextView.text = consent.usPrivacyString ?: "N/D"

        // The activity decides from the whole Consent whether the has-user-consent row applies at
        // all.
        val showUserConsentFlag =
            activity.shouldShowUserConsentFlag(
                consent,
            )
        if (showUserConsentFlag) {
            activity.binding.hasUserConsentFlagTitle.visibility = View.VISIBLE
            activity.binding.hasUserConsentFlag.visibility = View.VISIBLE
            activity.binding.hasUserConsentFlag.text =
                (consent.consentInformation.hasUserConsent)?.toString() ?: "N/D"
        } else {
            // When the row is hidden, both views use GONE so they take no space, and the value
            // text keeps whatever was last set.
            activity.binding.hasUserConsentFlagTitle.visibility = View.GONE
            activity.binding.hasUserConsentFlag.visibility = View.GONE
        }

        activity.binding.usPrivacyFlag.text =
            consent.consentInformation.doNotSell?.toString() ?: "N/D"
        activity.binding.childDirectedFlag.text =
            consent.consentInformation.isChildDirected?.toString() ?: "N/D"
        // This check uses isNullOrEmpty, unlike the blank checks above. For example, a tcString of
        // "  " with a null acString shows "N/D" and no copy button, yet the CMP title and vendors
        // button stay visible.
        if (consent.tcString.isNullOrEmpty() && consent.acString.isNullOrEmpty()) {
            activity.binding.cmpIntegrationTitle.visibility = View.GONE
            activity.binding.vendorsListButton.visibility = View.GONE
        } else {
            activity.binding.cmpIntegrationTitle.visibility = View.VISIBLE
            activity.binding.vendorsListButton.visibility = View.VISIBLE
        }
    }
}
