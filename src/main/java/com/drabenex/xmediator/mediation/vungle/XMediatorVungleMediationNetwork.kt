/*
 * Connects the Vungle ad SDK to the mediation framework: it starts the SDK, builds interstitial,
 * rewarded and banner adapters, and provides a bidding token for server-side auctions. Each entry
 * point parses the raw parameter map into Vungle-specific params and pushes GDPR, CCPA and COPPA
 * settings into VunglePrivacySettings before it does anything else. Initialization turns the SDK's
 * callback listener into a suspending call. The application context saved during initialization is
 * later read by the server-bidder adapters.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Implements both the regular mediation contract and the server-bidding contract on one instance,
 * so the two share the stored context.
 */
internal class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Stays null until initialize runs; until then every bidder token request fails with an
     * Initialization error.
     */
    private var applicationContext: Context? = null
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Ignores both arguments and reports only the global SDK state, so it does not matter which
     * instance or params the caller uses.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(VungleAds.isInitialized())

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Stored before the params are parsed, so it is kept even when parsing fails and
        // initialization returns an error.
        this.applicationContext = applicationContext
        // If the params cannot be parsed, the call returns Initialization at once and the SDK is
        // never called.
        return VungleInitParams.createFrom(params)?.let { vungleParams ->
            updateConsentInformation(vungleParams.consent)
            // Suspends until the InitializationListener in initVungle resumes the continuation
            // with either success or an error.
            wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation -> initVungle(vungleParams, applicationContext, continuation) }
        } ?: error(AdapterLoadError.Initialization)
    }

    /**
     * Invalid params give InvalidConfiguration here, not Initialization; the consent update runs
     * only when parsing succeeds.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        VungleLoadParams.createFrom(params)?.let { vungleLoadParams ->
            updateConsentInformation(vungleLoadParams.consent)
            success(VungleInterstitialAdapter(activity, application, vungleLoadParams))
        } ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        VungleLoadParams.createFrom(params)?.let { vungleLoadParams ->
            updateConsentInformation(vungleLoadParams.consent)
            success(VungleRewardedAdapter(activity, application, vungleLoadParams))
        } ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        VungleLoadParams.createFrom(params)?.let { vungleLoadParams ->
            updateConsentInformation(vungleLoadParams.consent)
            // Same flow as the other formats, except the requested bannerSize is passed through to
            // the adapter.
            success(
                VungleBannerAdapter(
                    activity,
                    application,
                    vungleLoadParams,
                    bannerSize
                )
            )
        } ?: error(AdapterLoadError.InvalidConfiguration)

    /**
     * All three formats use one shared implementation; every call builds a new adapter object.
     */
    override fun createVideoServerBidderAdapter() = createServerBidderAdapter()

    override fun createInterstitialServerBidderAdapter() = createServerBidderAdapter()

    override fun createBannerServerBidderAdapter() = createServerBidderAdapter()

    private fun createServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError.Initialization, ServerBidderAdapterResponse> {
                // Reads the field at request time, not at creation time, so an adapter created
                // before initialize still works once initialize has run.
                val currentContext = applicationContext ?: return error(AdapterLoadError.Initialization)
                // A null token from the SDK is reported as an Initialization failure, the same as
                // a missing context.
                val bidToken = VungleAds.getBiddingToken(currentContext) ?: return error(AdapterLoadError.Initialization)
                // The token is sent to the bidder as the only entry in the map.
                val resultMap = mapOf("buyer_uid" to bidToken)
                return success(ServerBidderAdapterResponse(resultMap))
            }
        })

    private fun initVungle(
        params: VungleInitParams,
        context: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) = VungleAds.init(
        context,
        params.appId,
        object : InitializationListener {
            override fun onSuccess() = continuation.resume(success(Unit))
            // Logs and then resumes the continuation, so the suspended initialize call always
            // completes on this path.
            override fun onError(vungleError: VungleError) {
                XMediatorLogger.error(Category.vungle) { "initVungle: ${vungleError.localizedMessage} - ${vungleError.message})" }
                // Keeps Vungle's numeric error code and localized message so callers can see why
                // the SDK failed.
                continuation.resume(error(AdapterLoadError.RequestFailed(vungleError.code, reason = vungleError.localizedMessage)))
            }
        }
    )

    private fun updateConsentInformation(consent: Consent) {
        // Compared with true because the flag is nullable; both null and false fall back to the
        // explicit consent value.
        if(Consent.isConsentResolverEnabled == true) {
            updateWithConsentResolver()
        }else {
            updateConsentStatus(consent.hasUserConsent)
        }
        // CCPA and COPPA are applied on both GDPR paths.
        updateCCPAStatus(consent.doNotSell)
        updateCoppaStatus(consent.isChildDirected)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        // A null value leaves the SDK's current setting as it is, rather than clearing or
        // overwriting it.
        if(hasUserConsent == null) return
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        if(doNotSell == null) return
        // Inverted because the SDK takes the opposite sense of the flag: doNotSell = true is
        // passed as false, and false as true.
        VunglePrivacySettings.setCCPAStatus(!doNotSell)
    }

    private fun updateCoppaStatus(isChilDirect: Boolean?) {
        if (isChilDirect == null) return
        VunglePrivacySettings.setCOPPAStatus(isChilDirect)
    }

    /**
     * When no vendor id is set, GDPR is left unchanged, but the debug line is still logged with
     * only its tag text.
     */
    private fun updateWithConsentResolver() {
        val logTag = "Setting setHasUserConsent of vendorId:"
        val logBuilder = StringBuilder(logTag)
        Consent.acVendorId?.let { acVendorId ->
            logBuilder.append(" $acVendorId")
            // The vendor-specific consent result goes through updateConsentStatus, so its null
            // guard also applies here.
            val acValue = ConsentUtils.hasAcConsent(acVendorId)
            logBuilder.append(" with value: $acValue")
            updateConsentStatus(acValue)
        }
        XMediatorLogger.debug(Category.vungle) { logBuilder.toString() }
    }
}
