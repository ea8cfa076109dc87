/*
 * Connects the mediation layer to the Fyber Inneractive SDK: it turns raw parameter maps into init
 * or load params, starts the SDK, and builds fullscreen and banner adapters. Each public entry
 * point first parses its params with createFrom and returns the parse error unchanged if parsing
 * fails. Initialization bridges the SDK's callback into a suspend result through wrapCallback. On
 * success it clears stored consent if asked, applies the current consent and records the params in
 * SingleInit, which isInitialized later queries. Each adapter factory applies consent again before
 * building its adapter, so the SDK's privacy state follows the latest load params.
 */
package com.drabenex.xmediator.mediation.fyber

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
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.Unit
import kotlin.coroutines.coroutineContext

internal class XMediatorFyberMediationNetwork : MediationNetwork {

    /**
     * Shared between isInitialized and initializeFyber: it is updated only from a successful SDK
     * callback, so a failed or pending init never marks the params as initialized.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        val fyberParamsCreation = FyberInitParams.createFrom(params)
        // Only checks state; it never triggers initialization itself.
        return when (fyberParamsCreation) {
            is Either.Error -> error(fyberParamsCreation.error)
            is Either.Success -> initOrchestrator.isInitializedFor(fyberParamsCreation.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val fyberParamsCreation = FyberInitParams.createFrom(params)

        return when (fyberParamsCreation) {
            is Either.Error -> error(fyberParamsCreation.error)
            is Either.Success -> initializeFyber(applicationContext, fyberParamsCreation.value)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val fyberLoadParamsCreation = FyberLoadParams.createFrom(params)
        return when(fyberLoadParamsCreation) {
            is Either.Error -> error(fyberLoadParamsCreation.error)
            is Either.Success -> {
                val fyberLoadParams = fyberLoadParamsCreation.value
                // Consent is pushed to the SDK before the adapter exists, so any request the
                // adapter later makes sees the flags from these load params.
                updateConsentInformation(fyberLoadParams.consent)
                return success(FyberFullscreenAdapter(fyberLoadParams))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val fyberLoadParamsCreation = FyberLoadParams.createFrom(params)
        return when(fyberLoadParamsCreation) {
            is Either.Error -> error(fyberLoadParamsCreation.error)
            is Either.Success -> {
                val fyberLoadParams = fyberLoadParamsCreation.value
                updateConsentInformation(fyberLoadParams.consent)
                // Rewarded uses the same fullscreen adapter class as interstitial; only the
                // declared return type differs.
                return success(FyberFullscreenAdapter(fyberLoadParams))
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val fyberLoadParamsCreation = FyberLoadParams.createFrom(params)
        return when(fyberLoadParamsCreation) {
            is Either.Error -> error(fyberLoadParamsCreation.error)
            is Either.Success -> {
                val fyberLoadParams = fyberLoadParamsCreation.value
                updateConsentInformation(fyberLoadParams.consent)
                return success(FyberBannerAdapter(fyberLoadParams, application))
            }
        }
    }

    private suspend fun initializeFyber(
        applicationContext: Context,
        fyberInitParams: FyberInitParams
    ): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) { continuation ->
        InneractiveAdManager.initialize(
            applicationContext,
            fyberInitParams.appId
        ) { status ->
            if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                // Clearing comes before the update, so the values set next are not wiped. The
                // params are recorded only after consent has been applied.
                resetConsent(fyberInitParams)
                updateConsentInformation(fyberInitParams.consent)
                initOrchestrator.wasInitializedWith(fyberInitParams)
                continuation.resume(success(Unit))
            } else {
                XMediatorLogger.error(Category.fyber) {
                    "Initialization: error ${status.name}"
                }
                // Any status other than SUCCESSFULLY becomes the generic Initialization error; the
                // status name is kept only in the log.
                continuation.resume(error(AdapterLoadError.Initialization))
            }
        }
    }

    private fun resetConsent(fyberInitParams: FyberInitParams) {
        // When the flag is false, GDPR and US privacy values set earlier in the SDK stay in place.
        if(fyberInitParams.resetConsent) {
            InneractiveAdManager.clearGdprConsentData()
            InneractiveAdManager.clearUSPrivacyString()
        }
    }

    private fun updateConsentInformation(consent: Consent) {
        // The flag is nullable, so null is treated like false. With the resolver on,
        // hasUserConsent is ignored and the TC string is used instead; CCPA and COPPA are applied
        // either way.
        if(Consent.isConsentResolverEnabled == true) {
            updateThroughConsentResolver()
        } else {
            updateConsentStatus(consent.hasUserConsent)
        }
        updateCCPAStatus(consent.doNotSell)
        updateCOPPAStatus(consent.isChildDirected)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        // Null means the consent state is unknown, so the SDK's current GDPR value is left
        // untouched.
        hasUserConsent ?: return
        InneractiveAdManager.setGdprConsent(hasUserConsent)
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        doNotSell ?: return
        // Example: doNotSell true sends "1-Y-" and false sends "1-N-"; null sends nothing.
        InneractiveAdManager.setUSPrivacyString(if (doNotSell) "1-Y-" else "1-N-")
    }

    private fun updateCOPPAStatus(isChildDirected: Boolean?) {
        // Only true makes a call; false or null leave the SDK's audience setting as it is.
        if (isChildDirected == true)
            InneractiveAdManager.currentAudienceAppliesToCoppa()
    }

    private fun updateThroughConsentResolver() {
        logConsent()
        // If no TC string is available, no consent string is passed to the SDK.
        ConsentUtils.getTcString()?.let {
            InneractiveAdManager.setGdprConsentString(it)
        }
    }

    private fun logConsent() {
        // Example: vendor 42 with consent true logs "Consent status of vendorId: 42 with value:
        // true"; a null vendorId logs only the prefix, and a null consent value drops the "with
        // value" part.
        StringBuilder().also { stringBuilder ->
            stringBuilder.append("Consent status of vendorId:")
            Consent.tcfVendorId?.let { vendorId ->
                stringBuilder.append(" $vendorId")
                     ConsentUtils.hasTcConsent(vendorId)?.let {
                        stringBuilder.append(" with value: ${it}")
                    }
            }
        }.also {
            XMediatorLogger.debug (Category.fyber) { it.toString() }
        }
    }
}
