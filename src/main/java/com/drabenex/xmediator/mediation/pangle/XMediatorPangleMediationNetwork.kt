/*
 * Connects the Pangle SDK to the mediation core by turning raw parameter maps into typed params
 * and then into an initialized SDK or ready adapters. `initialize` parses `PangleInitParams` and,
 * on success, runs `initializePangle`. That method passes consent to `ConsentPangle`, builds a
 * `PAGConfig` and suspends until the SDK's init callback fires. Each `create*Adapter` method
 * parses `PangleLoadParams`, hands their consent to `ConsentPangle.updateConsent`, and wraps the
 * params in the matching Pangle adapter. Any parse error is returned unchanged as `Either.Error`.
 * `ConsentPangle` is shared by initialization and every adapter creation, so the most recent
 * params' consent is the one it holds.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleInterstitialAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleRewardedAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.pangle
import com.drabenex.xmediator.mediation.pangle.utils.setChildDirectedInternal
import com.drabenex.xmediator.mediation.pangle.utils.setDoNotSellInternal
import com.drabenex.xmediator.mediation.pangle.utils.setHasUserConsentInternal
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorPangleMediationNetwork : MediationNetwork {

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Ignores both arguments and reports the SDK's own record of whether init succeeded, so it
        // stays false after a failed or pending `initialize`.
        return success(PAGSdk.isInitSuccess())
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // A parse failure returns its error directly and the SDK is never called.
        return when (val initParams = PangleInitParams.createFrom(params)) {
            is Either.Success -> initializePangle(applicationContext, initParams.value)
            is Either.Error -> error(initParams.error)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val loadParams = PangleLoadParams.createFrom(params)) {
            is Either.Success -> {
                // `apply` runs the consent update as a side effect and returns the same params, so
                // consent is updated before the adapter is constructed from them.
                loadParams.value.apply {
                    ConsentPangle.updateConsent(consent)
                }.let {
                    success(PangleInterstitialAdapter(it))
                }
            }
            is Either.Error -> {
                // Parse errors are passed through as-is rather than mapped to another
                // `AdapterLoadError`.
                error(loadParams.error)
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val loadParams = PangleLoadParams.createFrom(params)) {
            is Either.Success -> {
                loadParams.value.apply {
                    ConsentPangle.updateConsent(consent)
                }.let {
                    success(PangleRewardedAdapter(it))
                }
            }
            is Either.Error -> {
                error(loadParams.error)
            }
        }
    }

    /**
     * Same flow as the interstitial and rewarded cases, with `bannerSize` also forwarded to the
     * adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        return when (val loadParams = PangleLoadParams.createFrom(params)) {
            is Either.Success -> {
                loadParams.value.apply {
                    ConsentPangle.updateConsent(consent)
                }.let {
                    success(PangleBannerAdapter(it, bannerSize))
                }
            }
            is Either.Error -> {
                error(loadParams.error)
            }
        }
    }

    private suspend fun initializePangle(
        applicationContext: Context,
        pangleInitParams: PangleInitParams
    ): Either<AdapterLoadError, Unit> {
        // Consent is recorded here before `PAGSdk.init` runs, in addition to being set on the
        // config built below.
        ConsentPangle.updateConsent(pangleInitParams.consent)
        // `wrapCallback` suspends the caller until one of the callbacks below resumes
        // `safeContinuation`, turning the listener-style init into a suspend result.
        return wrapCallback(coroutineContext) { safeContinuation ->
            PAGSdk.init(applicationContext, buildConfig(pangleInitParams), object : PAGSdk.PAGInitCallback {
                override fun success() {
                    XMediatorLogger.debug(Category.pangle) { "Initialization: success" }
                    safeContinuation.resume(success(Unit))
                }

                // The SDK's code and message are only logged, and the caller receives the generic
                // `AdapterLoadError.Initialization` without them.
                override fun fail(code: Int, msg: String?) {
                    XMediatorLogger.error(Category.pangle) { "Initialization: error $code msg $msg" }
                    safeContinuation.resume(error(AdapterLoadError.Initialization))
                }
            })
        }
    }

    /**
     * A new builder is created on each call, so every init uses a config taken only from the given
     * params.
     */
    fun buildConfig(pangleInitParams: PangleInitParams) =
        PAGConfig.Builder().apply {
            appId(pangleInitParams.appId)
            debugLog(pangleInitParams.debug)
            // Multi-process support is enabled unconditionally and is not driven by any param.
            supportMultiProcess(true)

            // Consent flags are copied onto the builder through the imported `set*Internal`
            // builder helpers, so the config carries the same consent passed to `ConsentPangle`.
            setHasUserConsentInternal(pangleInitParams.consent.hasUserConsent)
            setDoNotSellInternal(pangleInitParams.consent.doNotSell)
            setChildDirectedInternal(pangleInitParams.consent.isChildDirected)
        }.build()
}
