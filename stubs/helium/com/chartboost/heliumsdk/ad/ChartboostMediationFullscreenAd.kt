// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.chartboost.heliumsdk.domain.ChartboostMediationError

/**
 * A loaded fullscreen ad: it shows once, playing through (impression, click, reward, close); after
 * that, or once invalidated, a show fails.
 */
class ChartboostMediationFullscreenAd internal constructor(
    val winningBidInfo: Map<String, String>,
    var listener: ChartboostMediationFullscreenAdListener?,
) {
    private val main = Handler(Looper.getMainLooper())
    private var usable = true

    fun showFullscreenAdFromJava(activity: Activity, showListener: ChartboostMediationFullscreenAdShowListener) {
        if (!usable || activity.isFinishing) {
            main.post { showListener.onAdShown(ChartboostMediationAdShowResult(ChartboostMediationError.CM_SHOW_FAILURE_AD_NOT_FOUND)) }
            return
        }
        usable = false
        main.post {
            showListener.onAdShown(ChartboostMediationAdShowResult(null))
            listener?.onAdImpressionRecorded(this)
            listener?.onAdClicked(this)
            listener?.onAdRewarded(this)
            listener?.onAdClosed(this, null)
        }
    }

    fun invalidate() {
        usable = false
        listener = null
    }
}
