/*
 * Connects the mediation core to the Helium SDK. It reads feature toggles from the params map,
 * starts the SDK through SingleInit, and builds banner, interstitial and rewarded adapters along
 * with client bidder adapters. Every isInitialized or initialize call rewrites the shared
 * companion toggles from the keys present in params. initialize stores the activity reference and
 * isInitialized stores the application context. The bidder factories later pick one of these as
 * the load context, so they can only build an adapter after at least one of those calls has run.
 * Each factory pushes the request's consent into the SDK before building its adapter.
 */
package com.drabenex.xmediator.mediation.helium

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
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumInterstitialAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumRewardedAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumBannerBidderAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumFullscreenBidderAdapter
import com.drabenex.xmediator.mediation.helium.entities.HeliumInitParams
import com.drabenex.xmediator.mediation.helium.entities.ParamParser
import com.drabenex.xmediator.mediation.helium.utils.configConsent
import com.drabenex.xmediator.mediation.helium.utils.toConsent
import java.lang.ref.WeakReference

internal class XMediatorHeliumMediationNetwork : ClientBidderNetwork, MediationNetwork {
    
    /**
     * Set by initialize and held weakly. If the activity has been collected, loading falls back to
     * context.
     */
    private var activityWeakReference: WeakReference<Activity>? = null
    /**
     * Set only by isInitialized. It stays null when only initialize has run, and then bidder
     * creation succeeds only if the stored activity is used.
     */
    private var context: Context? = null
    
    companion object {
        const val NO_LOCAL_PARAMS_ERROR = 100001
        const val NO_ECPM_ERROR = 100002
        
        /**
         * These companion fields are shared by every instance and overwritten on each
         * isInitialized or initialize call, so the last params map seen decides them.
         */
        internal var invalidateFullscreenAdEnabled = false
        internal var cacheFullscreenEnabled = false
        internal var cacheBannerEnabled = false
        internal var hybridMode = false
        internal var initWithApplication = false
        internal var loadWithActivity = false
    }
    
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // The toggles are refreshed even on a status check, so this call alone can change how
        // later loads pick their context.
        configToggles(params)
        context = applicationContext
        return SingleInit.isInitialized()
    }
    
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        activityWeakReference = activity
        configToggles(params)
        
        // Example: with no adapter_helium_init_with_application key and a live activity, the SDK
        // starts with the activity. With the key present, or once the activity has been collected,
        // it starts with applicationContext.
        val context = resolveInitContext(activity, applicationContext)
        // A parse failure leaves the whole method early through the non-local return. Otherwise
        // the result of the suspending SingleInit call is returned.
        return HeliumInitParams.createFrom(params).fold(
            { return it.error() },
            { SingleInit.initialize(context, it) },
        )
    }
    
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Consent is applied to the SDK on every creation, before the adapter exists, so each
        // request's consent reaches the SDK first.
        configConsent(config.consent.toConsent())
        val activity = resolveLoadContext()
        // The value is a Context, not necessarily an Activity. When resolveLoadContext returns
        // null, this yields Unexpected instead of an adapter.
        return if (activity != null) HeliumBannerBidderAdapter(activity, config).success() else AdapterLoadError.Unexpected.error()
    }
    
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        configConsent(config.consent.toConsent())
        val activity = resolveLoadContext()
        return if (activity != null) HeliumFullscreenBidderAdapter(activity, config).success() else AdapterLoadError.Unexpected.error()
    }
    
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        configConsent(config.consent.toConsent())
        val activity = resolveLoadContext()
        // Video bids use the same fullscreen bidder adapter as interstitials; only the
        // configuration passed in differs.
        return if (activity != null) HeliumFullscreenBidderAdapter(activity, config).success() else AdapterLoadError.Unexpected.error()
    }
    
    /**
     * Example: with loadWithActivity true and the activity alive, this returns the activity. If
     * loadWithActivity is false, or the activity has been collected, it returns the context stored
     * by isInitialized, which is null if that call never ran.
     */
    private fun resolveLoadContext(): Context? {
        val activity = activityWeakReference?.get()
        return if (loadWithActivity && activity != null) {
            activity
        } else {
            context
        }
    }
    
    private fun resolveInitContext(activityWeakReference: WeakReference<Activity>, applicationContext: Context): Context {
        val activity = activityWeakReference.get()
        return if (!initWithApplication && activity != null) {
            activity
        } else {
            applicationContext
        }
    }
    
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        ParamParser.toBannerParams(params).fold(
            { return it.error() },
            { bannerParams ->
                configConsent(bannerParams.consent)
                // The adapter is built from the parsed params alone. A parse failure was already
                // returned early through the non-local return in the fold.
                HeliumBannerAdapter(bannerParams).success()
            }
        )

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        ParamParser.toFullscreenParams(params).fold(
            { return it.error() },
            { fullscreenParams ->
                configConsent(fullscreenParams.consent)
                HeliumInterstitialAdapter(fullscreenParams).success()
            }
        )

    /**
     * Rewarded shares toFullscreenParams with the interstitial path. Only the adapter class
     * differs.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        ParamParser.toFullscreenParams(params).fold(
            { return it.error() },
            { fullscreenParams ->
                configConsent(fullscreenParams.consent)
                HeliumRewardedAdapter(fullscreenParams).success()
            }
        )
    
    /**
     * Only whether a key is present counts, never its value. For example,
     * adapter_helium_banner_cache_disabled mapped to false still turns the banner cache off. An
     * empty map enables invalidation and both caches, and leaves hybrid mode,
     * init-with-application and load-with-activity off.
     */
    private fun configToggles(params: Map<String, Any>) {
        invalidateFullscreenAdEnabled = !params.containsKey("adapter_helium_invalidate_disabled")
        cacheFullscreenEnabled = !params.containsKey("adapter_helium_fullscreen_cache_disabled")
        cacheBannerEnabled = !params.containsKey("adapter_helium_banner_cache_disabled")
        hybridMode = params.containsKey("adapter_helium_hybrid_mode")
        initWithApplication = params.containsKey("adapter_helium_init_with_application")
        loadWithActivity = params.containsKey("adapter_helium_load_with_activity")
    }
}
