/*
 * What the integration report screen observes and calls: app details, share payloads and network
 * statuses as flows, a share action, and onCleared for when the screen goes away.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow

internal interface IntegrationReportContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareInfo: Flow<ShareInfo>
    val integrations: Flow<List<NetworkStatus>>

    fun onShareClicked()

    fun onCleared()
}

internal class AppInfoUI(
    val appKey: String,
    val appVersion: String,
    val sdkVersion: String,
    val xIfa: String,
    val bundleId: String,
    val ifa: String,
    val consentInformation: ConsentInformation,
)
