/*
 * Connects the mediation core to the IronSource demand-only SDK. It validates init parameters,
 * applies consent flags, starts the SDK for interstitial, rewarded and banner units, and builds a
 * per-format adapter from load parameters. A successful initialization is recorded in one
 * SingleInit instance. isInitialized queries that instance, and the server-bidder adapters read
 * the recorded params back to get a context for the bidding token. Consent is pushed before
 * initialization, including do-not-sell, and again on every adapter creation, so the SDK flags
 * follow the latest params.
 */
package com.drabenex.xmediator.mediation.ironsource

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

internal class XMediatorIronSourceMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * One instance per network object, shared by initialize, isInitialized and every server-bidder
     * adapter, so all of them see the same recorded init params.
     */
    private val initOrchestrator: SingleInit = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Because of type erasure, the cast only checks that params is a Map. Values that are not
        // strings are not filtered here and reach IronSourceInitParams.createFrom as they are.
        return when (val initParams = IronSourceInitParams
            .createFrom(applicationContext, params as? Map<String, String>)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(initParams.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before the init params are validated. The SDK flags therefore change
        // even when this call then returns an error.
        val consent = Consent.createFrom(params)
        setupConsentBeforeInit(consent)

        return when (val initParams = IronSourceInitParams
            .createFrom(applicationContext, params as? Map<String, String>)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                val it = initParams.value
                // Mediation type and both listeners are set before initISDemandOnly, so the
                // interstitial and rewarded managers are in place when the SDK starts.
                IronSource.setMediationType(it.mediationName)
                IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
                IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)
                IronSource.initISDemandOnly(
                    applicationContext,
                    it.appKey,
                    IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.BANNER
                )
                // Recorded only after the init call returns. isInitialized compares against these
                // params, and getServerParams takes its application context from them.
                initOrchestrator.wasInitializedWith(it)
                success(Unit)
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent is reapplied each time an adapter is built, without do-not-sell. A params value
        // that cannot be cast becomes an empty map, and IronSourceLoadParams.createFrom decides
        // whether that is an error.
        setupConsentAfterInit(Consent.createFrom(params))
        return when (val loadParams = IronSourceLoadParams
            .createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> success(IronSourceInterstitialAdapter(activityWeakReference, loadParams.value))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        return when (val loadParams = IronSourceLoadParams
            .createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> success(IronSourceRewardedAdapter(activityWeakReference, loadParams.value))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        return when (val loadParams = IronSourceLoadParams
            .createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> success(IronSourceBannerAdapter(activityWeakReference, loadParams.value, bannerSize))
        }
    }

    /**
     * Each call builds a fresh bidder object with the same logic as the other formats. The token
     * request does not take an ad format.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // This is null until initialize has succeeded, and a null context is then passed to
            // the SDK. The response carries buyer_uid only for a non-blank token: both null and ""
            // end in AdapterLoadError.Initialization.
            val initData = initOrchestrator.lastInitParams
            val buyerUid = IronSource.getISDemandOnlyBiddingData(initData?.applicationContext)
            return if (buyerUid.isNullOrBlank()) {
                error(AdapterLoadError.Initialization)
            } else {
                success(
                    ServerBidderAdapterResponse(
                        mapOf("buyer_uid" to buyerUid)
                    )
                )
            }
        }
    }

    /**
     * When the resolver is enabled, the params consent value is ignored and consent comes from
     * ConsentUtils for acVendorId instead. The == true check treats a null flag as disabled.
     */
    private fun setupConsentBeforeInit(consent: Consent) {
        if (Consent.isConsentResolverEnabled == true) {
            updateWithConsentResolver()
        } else {
            setHasUserConsent(consent.hasUserConsent)
        }
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * Same branching as before init, but do-not-sell is not sent here.
     */
    private fun setupConsentAfterInit(consent: Consent) {
        if (Consent.isConsentResolverEnabled == true) {
            updateWithConsentResolver()
        } else {
            setHasUserConsent(consent.hasUserConsent)
        }
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        // A null value means the setting was not provided, so the SDK setting is left unchanged
        // rather than reset.
        hasUserConsent ?: return
        IronSource.setConsent(hasUserConsent)
    }

    private fun setDoNotSell(doNotSell: Boolean?) {
        doNotSell ?: return
        // SDK metadata takes string values, so the Boolean is sent as "true" or "false".
        IronSource.setMetaData("do_not_sell", if (doNotSell) "true" else "false")
    }

    private fun setIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected ?: return
        IronSource.setMetaData("is_child_directed", if (isChildDirected) "true" else "false")
    }

    /**
     * When acVendorId is null, nothing is sent to the SDK and only the bare prefix is logged.
     */
    private fun updateWithConsentResolver() {
        val log = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let { vendorId ->
            log.append(" $vendorId")
            val hasConsent = ConsentUtils.hasAcConsent(vendorId)
            log.append(" with value: $hasConsent")
            setHasUserConsent(hasConsent)
        }
        XMediatorLogger.debug(Category.ironSource) { log.toString() }
    }
}
