/*
 * Holds a banner's ad view in a FrameLayout and reports whether that container is on screen.
 * EmbeddableInflater owns the container and one ContainerViewable built on it. embed swaps in a
 * network's view and viewable exposes the visibility flow. destroy empties the container, detaches
 * the listeners and drops the container, so later embed calls do nothing and viewable returns
 * null. ContainerViewable recomputes its state on attach, on detach and on every global layout
 * pass while attached.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The banner's container: it holds the network's view of the ad being shown.
 */
internal class EmbeddableInflater(activity: Activity) {
    private var container: FrameLayout? = FrameLayout(activity)
    /**
     * Built once from the first container and kept after destroy so release can still run;
     * viewable() hides it once the container is null.
     */
    private val viewable = ContainerViewable(container!!)

    val view: View?
        get() = container

    fun viewable(): Viewable? = container?.let { viewable }

    fun embed(view: View) {
        // After destroy there is no container and the view is ignored; otherwise the view is first
        // taken from any current parent, since Android will not add a view that already has a
        // parent.
        val container = container ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        // Only one ad view is held at a time, centred at its own size.
        container.removeAllViews()
        container.addView(
            view,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
    }

    fun destroy() {
        container?.removeAllViews()
        viewable.release()
        container = null
    }
}

/**
 * Shown while attached to a window, visible and with part of it on screen.
 */
private class ContainerViewable(private val view: View) :
    Viewable, View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private val state = MutableStateFlow(ViewVisibility.Hidden)
    override val beingShownFlow: StateFlow<ViewVisibility> = state

    init {
        view.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
        update()
    }

    override fun onViewDetachedFromWindow(v: View) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        update()
    }

    override fun onGlobalLayout() = update()

    fun release() {
        view.removeOnAttachStateChangeListener(this)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // No listener calls update after this, so the flow stays Hidden from now on.
        state.value = ViewVisibility.Hidden
    }

    private fun update() {
        // getGlobalVisibleRect is true only when some part of the view lies on screen, so a view
        // scrolled fully off screen counts as Hidden even while attached and visible.
        val shown = view.isAttachedToWindow && view.isShown && view.getGlobalVisibleRect(Rect())
        state.value = if (shown) ViewVisibility.Shown else ViewVisibility.Hidden
    }
}
