/*
 * A suspend function object that collects the view model's consent flow into a
 * ConsentFlowCollector bound to the activity. It suspends for as long as collection runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import kotlinx.coroutines.CoroutineScope

internal class PrivacySettingsActivityObserveViewModelClosure(
    private val activity: PrivacySettingsActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.viewModel.consent.collect(ConsentFlowCollector(activity))
    }
}
