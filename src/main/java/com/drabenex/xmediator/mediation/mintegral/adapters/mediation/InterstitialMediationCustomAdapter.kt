/*
 * Adapts a Mintegral new-interstitial handler to the mediation full-screen adapter contract.
 * load() builds an MBNewInterstitialHandler, attaches the shared interstitialListener and starts
 * loading. The SDK then calls back into that listener, which forwards load results to loadListener
 * and show events to showListener. Both listeners are mutable fields read at callback time, so a
 * null one drops its events.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {
    private var interstitial: MBNewInterstitialHandler? = null
    private var showListener: AdapterShowListener? = null
    private var loadListener: LoadableListener? = null

    /**
     * One callback object serves every handler this adapter creates. Several SDK events are left
     * empty, so only resource-load, show, click, close and failure events reach the mediation
     * listeners.
     */
    private val interstitialListener = object : NewInterstitialListener {
        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {}

        // Loaded is reported only here, once resources finish, and never from
        // onLoadCampaignSuccess.
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onResourceLoadFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onResourceLoadFail: itt - $errorMsg" }
            // Extracts the numeric code and the error name from the SDK's message
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            // For example, "errorCode: 7 errorMessage: timeout errorMsg is EXCEPTION" yields code
            // 7 and name EXCEPTION, and the middle group is matched but unused. Text that does not
            // match gives a null code and the name unknown_error.
            val errorCode = matchResult?.groupValues?.get(1)?.toIntOrNull()
            val errorMessage = matchResult?.groupValues?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorMessage))
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {}

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            showListener?.onDismissed()
        }

        override fun onShowFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: itt - $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            showListener?.onClicked()
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {}

        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {}
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    /**
     * The listener is attached before load() so loading callbacks reach it. Each call creates a
     * new handler and replaces the stored reference without touching the old one.
     */
    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        val interstitial = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId)
        interstitial.setInterstitialVideoListener(interstitialListener)
        interstitial.load()
        this.interstitial = interstitial
    }

    override fun show() {
        interstitial?.show()
    }

    /**
     * False until a load() call has stored a handler.
     */
    override fun isReady(): Boolean =
        interstitial?.isReady() ?: false

    /**
     * Only detaches the callback, so later SDK events stop reaching the listeners. The handler
     * reference is kept.
     */
    override fun destroy() {
        interstitial?.setInterstitialVideoListener(null)
    }
}
