/*
 * Adapts Google's User Messaging Platform consent SDK to the mediation CMPProvider contract and
 * turns its callback results into Either values. The two form methods read the weakly held
 * activity and fail early if it is gone. Otherwise they suspend on the main dispatcher until UMP's
 * callback fires, and handleFormResult maps that callback's FormError. requestConsentInfoUpdate
 * builds UMP request parameters from CMPParams and returns a CompletableDeferred that UMP's
 * listeners complete. The query and reset methods work on the per-context ConsentInformation and
 * need no activity.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

internal class XMediatorGoogleUMPCMPProvider : CMPProvider {

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
    ): Either<CMPError, Unit> {
        // The reference may already have been cleared, so a null activity becomes a
        // ShowPrivacyFormFailed error carrying the companion's code and message instead of an
        // exception.
        val activity = activityWeakReference.get()
        if (activity == null) {
            return error(
                CMPError.ShowPrivacyFormFailed(
                    ACTIVITY_NOT_FOUND_CODE,
                    ACTIVITY_NOT_FOUND
                )
            )
        }

        // The UMP form has to be shown from the main thread
        return wrapCallback(coroutineContext + Dispatchers.Main) { continuation ->
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                continuation.resume(handleFormResult(formError))
            }
        }
    }

    /**
     * Returns at once rather than suspending. The deferred is completed once, either immediately
     * when the activity is missing or later by whichever UMP listener fires, so callers must await
     * it.
     */
    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        val deferred = CompletableDeferred<Either<CMPError, Unit>>()
        val activity = activityWeakReference.get()
        if (activity == null) {
            deferred.complete(
                error(
                    CMPError.ShowPrivacyFormFailed(
                        ACTIVITY_NOT_FOUND_CODE,
                        ACTIVITY_NOT_FOUND
                    )
                )
            )
            return deferred
        }

        val consentInformation = UserMessagingPlatform.getConsentInformation(application)
        // The child-directed flag becomes UMP's under-age tag. Debug settings are built only when
        // a debug geography is present; otherwise null is passed and no debug settings apply.
        val requestParams = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)
            .setConsentDebugSettings(
                params.cmpDebugSettings?.cmpDebugGeography?.let { cmpDebugGeography ->
                    ConsentDebugSettings.Builder(application)
                        .setDebugGeography(
                            when (cmpDebugGeography) {
                                // EEA and NotEEA map to their matching UMP geographies. Any other
                                // value falls to the else branch, which disables the debug
                                // geography while forcing testing stays on.
                                CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                                CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
                                else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                            }
                        )
                        .setForceTesting(true)
                        .build()
                }).build()

        // On success the deferred holds success(Unit). On failure UMP's error code and message are
        // wrapped in RequirementsUpdateFailed, which is kept apart from the ShowPrivacyFormFailed
        // used by the form methods.
        consentInformation.requestConsentInfoUpdate(
            activity,
            requestParams,
            { deferred.complete(success(Unit)) },
            { formError ->
                deferred.complete(
                    error(
                        CMPError.RequirementsUpdateFailed(
                            formError.errorCode,
                            formError.message
                        )
                    )
                )
            }
        )

        return deferred
    }

    /**
     * Follows the same activity check and main-thread suspension as gatherConsentIfRequired, but
     * opens UMP's privacy options form. isPrivacyFormAvailable reports whether UMP marks that form
     * as required.
     */
    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get()
        if (activity == null) {
            return error(
                CMPError.ShowPrivacyFormFailed(
                    ACTIVITY_NOT_FOUND_CODE,
                    ACTIVITY_NOT_FOUND
                )
            )
        }

        // The UMP form has to be shown from the main thread
        return wrapCallback(coroutineContext + Dispatchers.Main) { continuation ->
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                continuation.resume(handleFormResult(formError))
            }
        }
    }

    /**
     * The activity reference is ignored here; the answer comes only from the application's
     * ConsentInformation.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity?>,
        application: Application,
    ): Boolean {
        return UserMessagingPlatform.getConsentInformation(application).canRequestAds()
    }

    /**
     * Returns true only for the REQUIRED status; any other status gives false.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Delegates to UMP to clear the consent state it stores for this context.
     */
    override fun reset(context: Context) {
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    override fun getCMPName(): String = CMP_NAME

    /**
     * A fixed string, reported as is and not read from the SDK.
     */
    override fun getCMPVersion(): String = "23.0.0.0"

    /**
     * A null FormError means the form flow ended without error and yields success. Otherwise the
     * error code and message pass through unchanged.
     */
    private fun handleFormResult(
        formError: FormError?
    ): Either<CMPError, Unit> {
        return if (formError != null) {
            error(
                CMPError.ShowPrivacyFormFailed(
                    formError.errorCode,
                    formError.message
                )
            )
        } else success(Unit)
    }

    internal companion object {
        const val CMP_NAME: String = "UMP"
        /**
         * Used only for the missing-activity case; it is a local constant and does not come from a
         * UMP FormError.
         */
        const val ACTIVITY_NOT_FOUND_CODE: Int = 999
        const val ACTIVITY_NOT_FOUND: String = "Activity not found."
    }
}
