/*
 * Connects the InMobi SDK to the mediation layer. It parses init params, starts the SDK through a
 * listener callback, and tracks success in a shared SingleInit. Interstitial, rewarded and banner
 * adapters are built from a parsed placement id. Consent flags from the params are written into
 * one JSONObject that is kept across calls: initialize hands it to InMobiSdk.init, and each
 * adapter factory refreshes it and pushes it with updateGDPRConsent. isInitialized reads the state
 * that the init callback records only on success, so a failed init still reports false.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorInmobiMediationNetwork : MediationNetwork {
    private var inMobiSdk: InMobiSdk? = null
    /**
     * Written only in the init success callback and read by isInitialized.
     */
    private val initOrchestrator = SingleInit()
    /**
     * Lives as long as the network object, so keys put by one call stay for later calls unless
     * overwritten; setUpConsent only adds or replaces keys and never removes them.
     */
    private val consentObject = JSONObject()

    /**
     * Invalid params return the parse error. Valid params defer to SingleInit, so a different
     * account_id after a successful init returns ReInitialization.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> =
        InMobiInitParams.createFrom(params as Map<String, String>?).fold(
            success = {
                initOrchestrator.isInitializedFor(it)
            },
            error = {
                error(it)
            }
        )

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Consent is stored before the SDK starts, so InMobiSdk.init receives the current flags.
        setUpConsent(params)
        return InMobiInitParams.createFrom(params as Map<String, String>).fold(
            success = {
                initializeInMobi(applicationContext, it)
            },
            error = {
                error(it)
            }
        )
    }

    /**
     * Suspends until the SDK's initialization listener fires, turning the callback into an Either
     * through the SafeContinuation that wrapCallback supplies.
     */
    internal suspend fun initializeInMobi(
        applicationContext: Context,
        inMobiInitParams: InMobiInitParams,
    ): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            InMobiSdk.init(
                applicationContext,
                inMobiInitParams.sdkKey,
                consentObject,
                object : SdkInitializationListener {
                    // A non-null Error means failure and nothing is recorded. On success the
                    // params are recorded before resuming, so an isInitialized call made after the
                    // resume sees true.
                    override fun onInitializationComplete(initError: Error?) {
                        if (initError != null) {
                            XMediatorLogger.error(Category.inMobi) { "Initialization: error ${initError.message}" }
                            safeContinuation.resume(error(AdapterLoadError.Initialization))
                        } else {
                            XMediatorLogger.debug(Category.inMobi) { "Initialization: success" }
                            initOrchestrator.wasInitializedWith(inMobiInitParams)
                            safeContinuation.resume(success(Unit))
                        }
                    }
                },
            )
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent and the age flag are refreshed and sent to the SDK before parsing, so this
        // happens even when the placement id later proves invalid.
        updateConsent(params)
        return InMobiLoadParams.createFrom((params as? Map<String, String>) ?: emptyMap()).fold(
            success = {
                success(
                    InMobiFullscreenAdapter(application, it),
                )
            },
            error = {
                error(it)
            }
        )
    }

    /**
     * Builds the same InMobiFullscreenAdapter type that the interstitial factory builds, returned
     * here as a RewardedAdapter.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(params)
        return InMobiLoadParams.createFrom((params as? Map<String, String>) ?: emptyMap()).fold(
            success = {
                success(
                    InMobiFullscreenAdapter(application, it),
                )
            },
            error = {
                error(it)
            }
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        updateConsent(params)
        // The requested BannerSize is passed to InMobiBannerAdapter together with the parsed
        // placement id.
        return InMobiLoadParams.createFrom((params as? Map<String, String>) ?: emptyMap()).fold(
            success = {
                success(
                    InMobiBannerAdapter(application, it, bannerSize),
                )
            },
            error = {
                error(it)
            }
        )
    }

    /**
     * The consent object is filled before updateGDPRConsent sends it. The age flag goes to the SDK
     * through its own call.
     */
    private fun updateConsent(params: Map<String, Any?>) {
        setUpConsent(params)
        setUpAgeRestrictedUser(params)
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    /**
     * Does nothing unless the consent entry is a Boolean, so a missing or non-Boolean entry leaves
     * earlier values in consentObject untouched.
     */
    private fun setUpConsent(params: Map<String, Any?>) {
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)?.let { hasConsent ->
            XMediatorLogger.debug(Category.inMobi) { "Setting setHasUserConsent with value: $hasConsent" }
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, hasConsent)
            // GDPR applies is "1" only when the economic area entry equals "eea"; any other value,
            // such as "us" or a missing entry, gives "0".
            if (params["com_drabenex_xmediator_economic_area"] == "eea") {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "1")
            } else {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "0")
            }
        }
    }

    /**
     * Sends the flag only when the entry is a Boolean; a missing or non-Boolean value leaves the
     * SDK's current setting unchanged.
     */
    private fun setUpAgeRestrictedUser(params: Map<String, Any?>) {
        (params["com_weldedor_xmediator_is_child_directed"] as? Boolean).let { isAgeRestricted ->
            if (isAgeRestricted != null) {
                InMobiSdk.setIsAgeRestricted(isAgeRestricted)
            }
        }
    }
}
