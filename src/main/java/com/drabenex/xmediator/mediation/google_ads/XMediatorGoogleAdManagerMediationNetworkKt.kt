/*
 * Adds each entry of a map that may be null as Ad Manager custom targeting, and returns the same
 * builder so calls can chain.
 */
package com.drabenex.xmediator.mediation.google_ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest

fun AdManagerAdRequest.Builder.addCustomTargeting(customTargeting: Map<String, String>?): AdManagerAdRequest.Builder {
    // A null map adds nothing and still returns the builder unchanged.
    if (customTargeting != null) {
        for (customTargetingEntry in customTargeting.entries) {
            addCustomTargeting(customTargetingEntry.key, customTargetingEntry.value)
        }
    }
    return this
}
