// Stand-in for the Chartboost Mediation (Helium) ad SDK (com.chartboost.heliumsdk): only what the Helium adapter calls.
package com.chartboost.heliumsdk.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import java.util.UUID

/**
 * A banner of a placement: a load runs the SDK's auction; the banner's impression counts once it is
 * on a window, a tap is a click. The listener hears on the main thread.
 */
class HeliumBannerAd(
    context: Context,
    private val placementName: String,
    private val size: HeliumBannerSize,
    private var listener: HeliumBannerAdListener?,
) : FrameLayout(context) {

    enum class HeliumBannerSize(val width: Int, val height: Int) {
        STANDARD(320, 50),
        MEDIUM(300, 250),
        LEADERBOARD(728, 90),
    }

    private val main = Handler(Looper.getMainLooper())

    fun setHeliumBannerAdListener(listener: HeliumBannerAdListener?) {
        this.listener = listener
    }

    fun load() {
        val loadId = UUID.randomUUID().toString()
        val error = HeliumSdk.loadError(placementName)
        val winningBidInfo = if (error == null) HeliumSdk.auction(loadId) else emptyMap()
        if (error == null) fill()
        main.post {
            listener?.onAdCached(placementName, loadId, winningBidInfo, error?.let { ChartboostMediationAdException(it) })
        }
    }

    fun destroy() {
        listener = null
        removeAllViews()
    }

    private fun fill() {
        val ad = View(context)
        ad.contentDescription = "Helium banner $placementName"
        ad.setOnClickListener { listener?.onAdClicked(placementName) }
        ad.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                view.removeOnAttachStateChangeListener(this)
                listener?.onAdImpressionRecorded(placementName)
            }

            override fun onViewDetachedFromWindow(view: View) = Unit
        })
        removeAllViews()
        val density = resources.displayMetrics.density
        addView(ad, LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
    }
}
