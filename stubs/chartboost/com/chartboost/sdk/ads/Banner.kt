// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): only what the Chartboost adapter calls.
package com.chartboost.sdk.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowEvent

/**
 * A banner of a location: once cached and shown, its impression counts when it is on a window and a
 * tap on it is a click.
 */
class Banner(
    context: Context,
    val location: String,
    val size: BannerSize,
    private val callback: BannerCallback,
    val mediation: Mediation? = null,
) : FrameLayout(context) {

    enum class BannerSize(val width: Int, val height: Int) {
        STANDARD(320, 50),
        MEDIUM(300, 250),
        LEADERBOARD(728, 90),
    }

    private val caching = Caching(location, callback)

    fun cache() = caching.cache()

    fun show() {
        if (!caching.take()) return
        callback.onAdRequestedToShow(ShowEvent(location))
        val ad = View(context).apply {
            contentDescription = "Chartboost banner ${size.name}"
            setOnClickListener { callback.onAdClicked(ClickEvent(location), null) }
        }
        removeAllViews()
        addView(ad, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        callback.onAdShown(ShowEvent(location), null)
        if (isAttachedToWindow) {
            callback.onImpressionRecorded(ImpressionEvent(location))
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    removeOnAttachStateChangeListener(this)
                    callback.onImpressionRecorded(ImpressionEvent(location))
                }

                override fun onViewDetachedFromWindow(view: View) = Unit
            })
        }
    }

    fun detach() {
        removeAllViews()
    }
}
