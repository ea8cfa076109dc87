/*
 * Plugs the Pangle SDK into the mediation layer for client-side bidding. initialize parses the raw
 * params, applies consent, and suspends on PAGSdk.init until its callback reports success or
 * failure. Bidding uses PangleBannerC2SAdapter, PangleInterstitialC2SAdapter and
 * PangleRewardedC2SAdapter, built from the bidder configuration. Rendering wraps an already loaded
 * PAGBannerAd, PAGInterstitialAd or PAGRewardedAd taken from the params map. buildConfig turns the
 * parsed init params into the PAGConfig that initialization hands to the SDK.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding
import com.drabenex.xmediator.mediation.pangle.utils.setChildDirectedInternal
import com.drabenex.xmediator.mediation.pangle.utils.setDoNotSellInternal
import com.drabenex.xmediator.mediation.pangle.utils.setHasUserConsentInternal
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal class XMediatorPangleC2SNetwork : ClientBidderNetwork, MediationNetwork {
    private var initialized: Boolean = false
    private var context: Context? = null

    /**
     * Reads the SDK's own init state via PAGSdk.isInitSuccess and ignores params and context. The
     * state is always wrapped in success, so a failed or pending init shows up as false rather
     * than as an error.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        return success(PAGSdk.isInitSuccess())
    }

    /**
     * Params are validated first: a PangleInitParams.createFrom error is returned as is and the
     * SDK is never touched. Only a successful parse reaches initializePangle.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        when (val pangleInitParams = PangleInitParams.createFrom(params)) {
            is Either.Error -> error(pangleInitParams.error)
            is Either.Success -> initializePangle(applicationContext, pangleInitParams.value)
        }

    /**
     * Only builds the adapter from the banner size and bid slot. No SDK call happens here, so this
     * path always returns success.
     */
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return success(
            PangleBannerC2SAdapter(
                config.bannerSize,
                config.bidSlot
            )
        )
    }

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return success(
            PangleInterstitialC2SAdapter(
                config.bidSlot
            )
        )
    }

    /**
     * The video bidder path is served by the Pangle rewarded adapter, which takes only the bid
     * slot.
     */
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return success(
            PangleRewardedC2SAdapter(
                config.bidSlot
            )
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // The render step depends on an ad object already stored under banner_request. If the key
        // is absent or holds anything other than a PAGBannerAd, the safe cast yields null and the
        // call fails with RequestFailed named no_auction instead of throwing.
        val banner = params["banner_request"] as? PAGBannerAd
            ?: return error(AdapterLoadError.RequestFailed(errorName = "no_auction"))

        return success(
            PangleBannerC2SRender(
                banner
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same rule as the banner path, with a PAGInterstitialAd expected under
        // interstitial_request.
        val interstitial = params["interstitial_request"] as? PAGInterstitialAd
            ?: return error(AdapterLoadError.RequestFailed(errorName = "no_auction"))

        return success(PangleInterstitialC2SRender(interstitial))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same rule again, expecting a PAGRewardedAd under rewarded_request.
        val rewarded = params["rewarded_request"] as? PAGRewardedAd
            ?: return error(AdapterLoadError.RequestFailed(errorName = "no_auction"))

        return success(PangleRewardedC2SRender(rewarded))
    }

    private suspend fun initializePangle(
        applicationContext: Context,
        pangleInitParams: PangleInitParams
    ): Either<AdapterLoadError, Unit> {
        // Consent is pushed to ConsentPangle before PAGSdk.init is called. The same consent values
        // also go into the builder in buildConfig.
        ConsentPangle.updateConsent(pangleInitParams.consent)
        // The result comes from whichever PAGInitCallback method resumes safeContinuation, turning
        // the SDK callback into the Either this suspend function returns.
        return wrapCallback(coroutineContext) { safeContinuation ->
            PAGSdk.init(applicationContext, buildConfig(pangleInitParams), object : PAGSdk.PAGInitCallback {
                override fun success() {
                    XMediatorLogger.debug(Category.pangleBidding) { "Initialization: success" }
                    safeContinuation.resume(success(Unit))
                }

                override fun fail(code: Int, msg: String) {
                    // The SDK's code and message only reach the log. The caller gets the generic
                    // AdapterLoadError.Initialization with no detail.
                    XMediatorLogger.error(Category.pangleBidding) { "Initialization: error $code msg $msg" }
                    safeContinuation.resume(error(AdapterLoadError.Initialization))
                }
            })
        }
    }

    @VisibleForTesting
    fun buildConfig(pangleInitParams: PangleInitParams) = PAGConfig.Builder().apply {
        appId(pangleInitParams.appId)
        debugLog(pangleInitParams.debug)
        supportMultiProcess(true)
        setHasUserConsentInternal(pangleInitParams.consent.hasUserConsent)
        setDoNotSellInternal(pangleInitParams.consent.doNotSell)
        setChildDirectedInternal(pangleInitParams.consent.isChildDirected)
    }.build()
}
