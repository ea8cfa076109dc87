/*
 * Turns a Consent into Google request extras and stores the do-not-sell flag in the activity's
 * private preferences.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.mediation.google_ads.domain.entities.Consent
import java.lang.ref.WeakReference

fun Bundle.addConsent(consent: Consent, activityRef: WeakReference<Activity>) {
    consent.run {
        // Comparing to false and true means a null flag adds nothing.
        if (hasUserConsent == false) {
            putString("npa", "1")
        }

        if (doNotSell == true) {
            putInt("rdp", 1)
            // If the activity has already been collected, only the bundle flag is set.
            activityRef.get()?.getPreferences(0)?.edit()?.putInt("gad_rdp", 1)?.apply()
        } else if (reset == true) {
            activityRef.get()?.getPreferences(0)?.edit()?.remove("gad_rdp")?.apply()
        }
    }
}
