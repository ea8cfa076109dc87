/*
 * Connects the mediation core to the Prebid Mobile SDK. `initialize` prepares the SDK managers and
 * applies the banner timeout, log level, child-directed flag and an optional renderer plugin from
 * the init params. It then suspends until the SDK init callback fires and marks the network
 * initialized. Each create call applies the child-directed flag from its own params, parses load
 * params, and returns either the parse error or a new adapter; the interstitial and rewarded paths
 * also set the VAST media strategy first. The `initialized` flag and the static PrebidMobile
 * properties are the shared state, and any later call overwrites those settings.
 */
package com.drabenex.xmediator.mediation.prebid_mobile

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.Consent
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PbmInitParams
import com.drabenex.xmediator.mediation.prebid_mobile.domain.entities.PrebidMobileLoadParams
import com.drabenex.xmediator.mediation.prebid_mobile.utils.prebidMobile
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.rendering.PrebidRenderer
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister
import org.prebid.mobile.rendering.sdk.ManagersResolver
import org.prebid.mobile.rendering.sdk.SdkInitializer

internal class XMediatorPrebidMobileMediationNetwork : MediationNetwork {

    /**
     * Becomes true only inside the SDK init callback; `isInitialized` reads it without suspending.
     */
    private val initialized = AtomicBoolean(false)

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        return success(initialized.get())
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { safeContinuation ->
        val internalManagersInstance = ManagersResolver.getInstance()

        // The managers are prepared with the application context before any PrebidMobile setting
        // is applied or the SDK is started.
        internalManagersInstance.prepare(applicationContext)

        val pbmInitParams = PbmInitParams.createFrom(params)
        PrebidMobile.bannerTimeout = pbmInitParams.bannerTimeout
        // A false debug flag leaves the current log level untouched; it never lowers it.
        if (pbmInitParams.debug) PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)

        // Consent can only switch COPPA on; nothing in this class switches it back off.
        updateConsent(pbmInitParams.consent)

        // The `PrebidRenderer` plugin is registered on every initialize unless the params disable
        // it.
        if (!pbmInitParams.isFixBannerTimeoutDisabled) {
            PrebidMobilePluginRegister.getInstance().registerPlugin(PrebidRenderer())
        }

        val initLogTag = getLogTag("initialize")
        XMediatorLogger.info(Category.prebidMobile) { "$initLogTag initializing" }
        // The callback resumes with success whatever the status is; the status is only logged.
        SdkInitializer.initSync(applicationContext) { status ->
            XMediatorLogger.info(Category.prebidMobile) { "$initLogTag init status: $status" }
            safeContinuation.resume(success(Unit))
            initialized.set(true)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val loggerTag = getLogTag("Interstitial")
        updateConsent(params)
        // Interstitials use the default second argument of `createFrom`; a parse error is passed
        // straight back to the caller.
        return when (val prebidMobileParams = PrebidMobileLoadParams.createFrom(params, logTag = loggerTag)) {
            is Either.Error -> error(prebidMobileParams.error)
            is Either.Success -> {
                val loadParams = prebidMobileParams.value
                // This sets the static strategy before the adapter exists, so the value from the
                // most recent create call is the one in force.
                setPrebidMobileConfiguration(loadParams)
                success(
                    PrebidMobileFullscreenAdapter(
                        loadParams,
                        activityWeakReference,
                        loggerTag
                    )
                )
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loggerTag = getLogTag("Rewarded")
        updateConsent(params)
        // This builds the same fullscreen adapter class as the interstitial path; only the `true`
        // argument to `createFrom` and the log tag differ.
        return when (val prebidMobileParams = PrebidMobileLoadParams.createFrom(params, true, loggerTag)) {
            is Either.Error -> error(prebidMobileParams.error)
            is Either.Success -> {
                val loadParams = prebidMobileParams.value
                setPrebidMobileConfiguration(loadParams)
                success(
                    PrebidMobileFullscreenAdapter(
                        loadParams,
                        activityWeakReference,
                        loggerTag
                    )
                )
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val loggerTag = getLogTag("Banner")
        updateConsent(params)
        // The banner path never sets the VAST strategy and hands the adapter the application
        // context, not the activity.
        return when (val prebidMobileParams = PrebidMobileLoadParams.createFrom(params, logTag = loggerTag)) {
            is Either.Error -> error(prebidMobileParams.error)
            is Either.Success -> {
                success(
                    PrebidMobileBannerAdapter(
                        prebidMobileParams.value,
                        application.applicationContext,
                        bannerSize,
                        loggerTag
                    )
                )
            }
        }
    }

    /**
     * Parses the raw map into `Consent` and applies the same rule as the overload below.
     */
    private fun updateConsent(params: Map<String, Any>) {
        if (Consent.createFrom(params).isChildDirected == true) {
            PrebidMobile.isCoppaEnabled = true
        }
    }

    private fun updateConsent(consent: Consent) {
        // A null or false value leaves the COPPA flag as it is; only an explicit true sets it.
        if (consent.isChildDirected == true) {
            PrebidMobile.isCoppaEnabled = true
        }
    }

    private fun setPrebidMobileConfiguration(params: PrebidMobileLoadParams){
        // The match is exact and case-sensitive. For example, "HIGH" or a missing value falls
        // through to `LOW_QUALITY`.
        PrebidMobile.vastMediaSelectionStrategy =
            when (params.vastStrategy) {
                "medium" -> PrebidMobile.VastMediaSelectionStrategy.MEDIUM_QUALITY
                "high" -> PrebidMobile.VastMediaSelectionStrategy.HIGH_QUALITY
                "high_limited" -> PrebidMobile.VastMediaSelectionStrategy.HIGH_LIMITED_QUALITY
                else -> PrebidMobile.VastMediaSelectionStrategy.LOW_QUALITY
            }
    }

    /**
     * A fresh tag is made for each call, so log lines from different adapters of the same format
     * can be told apart.
     */
    internal fun getLogTag(adFormat: String): String {
        val id = UUID.randomUUID().toString()
        // Keeps only the last UUID group. For example, "Banner" with id
        // "123e4567-e89b-12d3-a456-426614174000" gives "Banner |426614174000|".
        return "$adFormat |${id.split("-").last()}|"
    }
}
