/*
 * Holds one recorded ad event as a flat immutable record, with the app details kept as separate
 * strings; uuid, lifecycle id, load result and show details may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.LoadResult
import com.weldedor.android.xmediator.core.internal.ShowDetails

internal data class ViewerEvent(
    val timestamp: Long,
    val sessionId: String,
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val type: Type,
    val adType: AdType,
    val loadResult: LoadResult?,
    val showDetails: ShowDetails?,
    val appVersion: String,
    val appName: String,
    val appBundle: String,
    val appStore: String
) {

    /**
     * Each value names one lifecycle stage: creation, loading, a matched, unmatched or failed
     * request, an impression or impression error, a click, an earned reward, closing, and
     * destruction.
     */
    enum class Type {
        Created,
        Loading,
        MatchedRequest,
        UnmatchedRequest,
        FailedRequest,
        Impression,
        ImpressionError,
        Clicked,
        EarnedReward,
        Closed,
        Destroyed
    }
}
