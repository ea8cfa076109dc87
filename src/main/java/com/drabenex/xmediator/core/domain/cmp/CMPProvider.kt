/*
 * Contract for a consent management platform: gathering consent, updating it and showing the
 * privacy form each report success or a CMPError through Either. Activities are passed behind a
 * WeakReference, so an implementation must cope with a collected activity.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

/**
 * A consent management platform: it gathers the user's consent and shows its privacy options form.
 */
internal interface CMPProvider {
    suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
    ): Either<CMPError, Unit>

    /**
     * Not suspending: it returns a CompletableDeferred that the caller awaits for the update's
     * outcome.
     */
    fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
        params: CMPParams,
    ): CompletableDeferred<Either<CMPError, Unit>>

    suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
    ): Either<CMPError, Unit>

    fun canRequestAds(activityWeakReference: WeakReference<Activity?>, application: Application): Boolean

    fun isPrivacyFormAvailable(context: Context): Boolean

    fun reset(context: Context)

    /**
     * Name and version identify which platform is in use.
     */
    fun getCMPName(): String

    fun getCMPVersion(): String
}
