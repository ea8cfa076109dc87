/*
 * Starts the FairBid SDK and applies user settings for it. init first calls init on the
 * interstitial, rewarded and banner managers, then suspends until FairBid reports that mediation
 * started or failed, and turns that callback into an Either. config clears the stored test-suite
 * preferences, applies consent through configConsent and sets the user id; it does not start the
 * SDK itself.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fairbid.adapter.BannerManager
import com.drabenex.xmediator.mediation.fairbid.adapter.InterstitialManager
import com.drabenex.xmediator.mediation.fairbid.adapter.RewardedManager
import com.drabenex.xmediator.mediation.fairbid.domain.entities.Consent
import com.drabenex.xmediator.mediation.fairbid.domain.entities.FairBidInitParams
import com.fyber.FairBid
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.user.UserInfo
import kotlin.coroutines.coroutineContext

internal object InitUtils {
    /**
     * Returns success(Unit) when mediationStarted fires and error(AdapterLoadError.Initialization)
     * when mediationFailedToStart fires; the failure of a single network is only logged and does
     * not end the wait.
     */
    suspend fun init(initParams: FairBidInitParams, consent: Consent, activity: Activity): Either<AdapterLoadError, Unit> {
        InterstitialManager.init()
        RewardedManager.init()
        BannerManager.init()
        return wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext)
        { safeContinuation ->
            val startInitTime = System.currentTimeMillis()
            FairBid
                .configureForAppId(initParams.appId)
                .also {
                    if (initParams.verbose) {
                        it.enableLogs()
                    }
                    // Only an explicit true counts as child-directed; a null or false value skips
                    // both calls.
                    if (consent.isChildDirected == true) {
                        it.disableAdvertisingId()
                        it.setUserAChild(true)
                    }
                    // With auto requesting off, FairBid does not fetch ads by itself, so ads are
                    // fetched only on explicit requests.
                    it.disableAutoRequesting()
                    // The listener is attached before start(activity) is called, so it is in place
                    // for the start callbacks.
                    it.withFairBidListener(object : FairBidListener {
                        override fun mediationStarted() {
                            // Elapsed time is measured from just before configureForAppId; for
                            // example, a start at 1000 ms and a callback at 1350 ms log 350 ms.
                            XMediatorLogger.info(Category.fairBid) { "mediationStarted after ${System.currentTimeMillis() - startInitTime} ms" }
                            safeContinuation.resume(success(Unit))
                        }

                        override fun onNetworkStarted(network: MediatedNetwork) {
                            XMediatorLogger.info(Category.fairBid) { "onNetworkStarted network $network" }
                        }

                        override fun onNetworkFailedToStart(network: MediatedNetwork, errorMessage: String) {
                            XMediatorLogger.info(Category.fairBid) { "onNetworkFailedToStart network ${network.name}:${network.version} with errorMessage $errorMessage" }
                        }

                        override fun mediationFailedToStart(errorMessage: String, errorCode: Int) {
                            XMediatorLogger.info(Category.fairBid) { "mediationFailedToStart with errorMessage $errorMessage and errorCode: $errorCode" }
                            safeContinuation.resume(error(AdapterLoadError.Initialization))
                        }
                    })
                    it.start(activity)
                }
        }
    }

    fun config(safeActivity: Activity, applicationContext: Context, consent: Consent, xifa: String, initParams: FairBidInitParams) {
        SharedPreferencesHelper.clearFairbidTestSuite(safeActivity)
        configConsent(consent, applicationContext)
        XMediatorLogger.info(Category.fairBid) { "Init with appId: ${initParams.appId} and xifa: $xifa" }
        // The xifa value serves as the FairBid user id and is also written to the info log just
        // above.
        UserInfo.setUserId(xifa)
    }
}
