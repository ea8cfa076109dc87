/*
 * A suspend function object that collects the view model's networksConsent flow into a
 * NetworksConsentFlowCollector for the activity. It suspends until the collection ends.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import kotlinx.coroutines.CoroutineScope

internal class PrivacySettingsActivityObserveViewModelClosure2(
    private val activity: PrivacySettingsActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.viewModel.networksConsent.collect(NetworksConsentFlowCollector(activity))
    }
}
