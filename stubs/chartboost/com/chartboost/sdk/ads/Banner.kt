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
    location: String,
    private val size: BannerSize,
    private val callback: BannerCallback,
    mediation: Mediation? = null,
) : FrameLayout(context) {

    enum class BannerSize { STANDARD, MEDIUM, LEADERBOARD }

    private val caching = Caching(location, callback)

    fun cache() = caching.cache()

    fun show() {
        if (!caching.take()) return
        callback.onAdRequestedToShow(ShowEvent())
        val ad = View(context).apply {
            contentDescription = "Chartboost banner ${size.name}"
            setOnClickListener { callback.onAdClicked(ClickEvent(), null) }
        }
        removeAllViews()
        addView(ad, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        callback.onAdShown(ShowEvent(), null)
        if (isAttachedToWindow) {
            callback.onImpressionRecorded(ImpressionEvent())
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    removeOnAttachStateChangeListener(this)
                    callback.onImpressionRecorded(ImpressionEvent())
                }

                override fun onViewDetachedFromWindow(view: View) = Unit
            })
        }
    }

    fun detach() {
        removeAllViews()
    }
}
