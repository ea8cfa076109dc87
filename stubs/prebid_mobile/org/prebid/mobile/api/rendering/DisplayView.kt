// Stand-in for the Prebid Mobile SDK (org.prebid.mobile): only what the Prebid Mobile adapters call.
package org.prebid.mobile.api.rendering

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener

/**
 * Renders the winning bid of a response as a banner: loaded when the response has one, displayed once on a
 * window, clicked when tapped.
 */
class DisplayView(
    context: Context,
    private var listener: DisplayViewListener?,
    private val adUnitConfiguration: AdUnitConfiguration,
    bidResponse: BidResponse,
) : FrameLayout(context) {
    private var loaded = false
    private var displayed = false

    init {
        val bid = bidResponse.winningBid
        // Here the creative's markup only becomes the description; Prebid's DisplayView renders
        // it.
        contentDescription = bid?.adm
        setOnClickListener { if (loaded) listener?.onAdClicked() }
        Handler(Looper.getMainLooper()).post {
            if (bid == null) {
                listener?.onAdFailed(AdException(AdException.INTERNAL_ERROR, "no bid to render"))
            } else {
                loaded = true
                val density = resources.displayMetrics.density
                minimumWidth = (adUnitConfiguration.width * density).toInt()
                minimumHeight = (adUnitConfiguration.height * density).toInt()
                listener?.onAdLoaded()
                if (isAttachedToWindow) display()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) display()
    }

    private fun display() {
        if (!displayed) {
            displayed = true
            listener?.onAdDisplayed()
        }
    }

    fun destroy() {
        listener = null
        loaded = false
        removeAllViews()
    }
}
