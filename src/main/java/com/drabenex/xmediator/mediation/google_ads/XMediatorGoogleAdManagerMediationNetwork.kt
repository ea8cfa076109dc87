/*
 * Connects Google Ad Manager to the mediator's MediationNetwork contract by starting the SDK and
 * creating banner, interstitial and rewarded adapters. Initialization parses GoogleInitParams,
 * applies the child-directed setting and delegates to SingleInit, so repeated calls share one SDK
 * start. Each adapter factory parses GoogleLoadParams into an Either. It applies COPPA and test
 * mode only when parsing succeeds, then wraps the params, the application and a logger built from
 * them in the matching adapter. A parse error is returned unchanged and no adapter is created.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.doOnSuccess
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.setCOPPA
import com.drabenex.xmediator.mediation.google_ads.utils.setTestMode
import java.lang.ref.WeakReference

internal class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The child-directed setting is applied before SingleInit on every call, even when the SDK
        // is already initialized.
        GoogleInitParams.createFrom(params).let { initParams ->
            setCOPPA(initParams.consent.isChildDirected)
            return SingleInit.initialize(applicationContext, initParams)
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Ignores params and context, because the answer comes from the single flag shared by all
        // callers in SingleInit.
        return SingleInit.isInitialized()
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // doOnSuccess runs COPPA and test-mode setup only for valid params. map then builds the
        // adapter, so an error skips both steps.
        return GoogleLoadParams.createFrom(params).doOnSuccess {
            setCOPPA(it.consent.isChildDirected)
            setTestMode(it.isTest, application)
        }.map {
            GoogleAdManagerBannerAdapter(
                bannerSize, it, application, GoogleLogger.buildLogger(it), activityWeakReference
            )
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same parse, setup and wrap sequence as the banner factory, except that no banner size is
        // passed.
        return GoogleLoadParams.createFrom(params).doOnSuccess {
            setCOPPA(it.consent.isChildDirected)
            setTestMode(it.isTest, application)
        }.map {
            GoogleAdManagerInterstitialAdapter(it, application, GoogleLogger.buildLogger(it), activityWeakReference)
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same sequence again, so any change to the setup steps must be made in all three
        // factories.
        return GoogleLoadParams.createFrom(params).doOnSuccess {
            setCOPPA(it.consent.isChildDirected)
            setTestMode(it.isTest, application)
        }.map {
            GoogleAdManagerRewardedAdapter(it, application, GoogleLogger.buildLogger(it), activityWeakReference)
        }
    }
}
