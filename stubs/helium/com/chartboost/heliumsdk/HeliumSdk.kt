// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import java.util.UUID
import kotlin.random.Random

/**
 * Starts for hexadecimal app ids and signatures, as Chartboost issues them. Once started, each load
 * runs an auction among the SDK's demand partners and hands back the winner's ad with its bid.
 * Listeners hear on the main thread.
 */
object HeliumSdk {
    interface HeliumSdkListener {
        fun didInitialize(error: Error?)
    }

    private val main = Handler(Looper.getMainLooper())
    private val demandPartners = listOf("chartboost", "vungle", "unity", "mintegral")

    @Volatile
    private var appId: String? = null
    private var testMode = false
    private var debugMode = false
    private var userHasGivenConsent: Boolean? = null
    private var ccpaConsent: Boolean? = null
    private var subjectToCoppa: Boolean? = null

    fun start(context: Context, appId: String, appSignature: String, heliumSdkListener: HeliumSdkListener?) {
        val hex = Regex("[0-9a-fA-F]+")
        val valid = appId.matches(hex) && appSignature.matches(hex)
        if (valid) this.appId = appId
        val error = if (valid) null else Error(ChartboostMediationError.CM_INITIALIZATION_FAILURE_INVALID_CREDENTIALS.message)
        main.post { heliumSdkListener?.didInitialize(error) }
    }

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
    }

    fun setUserHasGivenConsent(hasGivenConsent: Boolean) {
        userHasGivenConsent = hasGivenConsent
    }

    fun setCCPAConsent(hasGivenConsent: Boolean) {
        ccpaConsent = hasGivenConsent
    }

    fun setSubjectToCoppa(isSubject: Boolean) {
        subjectToCoppa = isSubject
    }

    fun loadFullscreenAdFromJava(
        context: Context,
        request: ChartboostMediationAdLoadRequest,
        adListener: ChartboostMediationFullscreenAdListener,
        loadListener: ChartboostMediationFullscreenAdLoadListener,
    ) {
        val loadId = UUID.randomUUID().toString()
        val error = loadError(request.placementName)
        val result = if (error == null) {
            val ad = ChartboostMediationFullscreenAd(auction(loadId), adListener)
            ChartboostMediationFullscreenAdLoadResult(ad, loadId, null)
        } else {
            ChartboostMediationFullscreenAdLoadResult(null, loadId, error)
        }
        main.post { loadListener.onAdLoaded(result) }
    }

    /** Why an ad of the placement can't be loaded, null when it can. */
    internal fun loadError(placementName: String): ChartboostMediationError? = when {
        appId == null -> ChartboostMediationError.CM_LOAD_FAILURE_CHARTBOOST_MEDIATION_NOT_INITIALIZED
        placementName.isBlank() || placementName.any { it.isWhitespace() } ->
            ChartboostMediationError.CM_LOAD_FAILURE_INVALID_PLACEMENT
        else -> null
    }

    /** Each demand partner bids; the highest bid wins. */
    internal fun auction(loadId: String): Map<String, String> {
        val bids = demandPartners.associateWith { Random.nextInt(10, 1000) / 100.0 }
        val (partner, price) = bids.maxBy { it.value }
        return mapOf("partner_id" to partner, "price" to price.toString(), "auction_id" to loadId)
    }
}
