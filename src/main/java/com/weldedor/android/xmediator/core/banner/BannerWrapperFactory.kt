/*
 * Builds BannerWrappers that all share one notifier, creating each Banner with the activity
 * returned by DIComponent.activityProvider at the time of the call, plus the DIComponent test and
 * verbose flags.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.di.DIComponent

class BannerWrapperFactory(private val eventNotifier: BannerEventNotifier) {

    fun create(placementId: String, size: Banner.Size): BannerWrapper {
        return BannerWrapper(
            eventNotifier = eventNotifier,
            placementId = placementId,
            banner = Banner.create(
                DIComponent.activityProvider.provide(),
                placementId,
                size,
                DIComponent.test,
                DIComponent.verbose
            )
        )
    }
}
