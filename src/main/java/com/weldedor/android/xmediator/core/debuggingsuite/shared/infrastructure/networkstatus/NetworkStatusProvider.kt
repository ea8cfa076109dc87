/*
 * Contract for sources that turn the configured partner list into network statuses, suspending
 * while they compute.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.internal.Partner

internal interface NetworkStatusProvider {

    suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
