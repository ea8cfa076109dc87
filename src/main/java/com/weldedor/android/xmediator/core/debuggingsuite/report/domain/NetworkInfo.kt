/*
 * The result of looking up adapter status for the report: the SDK is not initialized, the lookup
 * failed, or it succeeded with adapters split into working and missing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal sealed class NetworkInfo {
    object SdkNotInitialized : NetworkInfo()
    class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        /**
         * True only when both lists are empty.
         */
        fun hasNoAdapters(): Boolean =
            successAdapters.isEmpty() && missingAdapters.isEmpty()
    }

    object Failed : NetworkInfo()
}
