/*
 * Adds consent-derived AdMob network extras to an Ad Manager request builder and returns the same
 * builder for chaining.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference

fun AdManagerAdRequest.Builder.addConsent(
    activityRef: WeakReference<Activity>,
    consent: Consent
): AdManagerAdRequest.Builder {
    // A fresh Bundle gathers the consent flags, and if consent yields none, no extras bundle is
    // attached to the request.
    with(Bundle()) {
        addConsent(consent, activityRef)
        if (!isEmpty) {
            addNetworkExtrasBundle(AdMobAdapter::class.java, this)
        }
    }
    return this
}
