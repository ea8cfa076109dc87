/*
 * Shows a single launch button on the right edge of an activity's root view and removes it after a
 * click. Activities whose class name starts with the debugging suite's package prefix are skipped.
 * A flag in the companion object is shared by every instance and blocks a second button until
 * removeView clears it. Unless the button is clicked first, it starts sliding out to the right
 * five seconds later, with a closure listener attached to the slide-out animation.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import com.drabenex.xmediator.core.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FloatingButton {

    /**
     * Runs on the main dispatcher, so the delayed animator is created and started on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    @Suppress("DEPRECATION")
    companion object {
        private val isShowing = AtomicBoolean(false)
    }

    internal fun showIn(activity: Activity, onClick: () -> Unit) {

        if (activity.javaClass.name.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")) return
        if (isShowing.get()) return

        isShowing.set(true)

        // The root view of the content view is the window's decor view. Adding the button there
        // places it above the activity's own layout.
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content).rootView as ViewGroup
        // The decor view is passed only so the layout's parameters resolve. With attachToRoot
        // false, the button is added later with its own parameters.
        val triangleButton =
            LayoutInflater.from(activity)
                .inflate(R.layout.com_weldedor_layout_button_debugger_launch, decorView, false)

        triangleButton.setOnClickListener { onButtonClick(onClick, decorView, triangleButton) }

        triangleButton.visibility = View.INVISIBLE

        val params =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        // A decor height of 1920 px gives a 480 px top margin. Before layout the height is 0, so
        // the margin is 0.
        params.topMargin = decorView.height / 4
        decorView.addView(triangleButton, params)

        triangleButton.visibility = View.VISIBLE

        runCloseTimeOut(decorView, triangleButton)
    }

    private fun onButtonClick(
        onClick: () -> Unit,
        decorView: ViewGroup,
        triangleButton: View
    ) {
        onClick()
        removeView(decorView, triangleButton)
    }

    /**
     * Clearing the flag lets a later showIn call add a new button.
     */
    internal fun removeView(decorView: ViewGroup, triangleButton: View) {
        decorView.removeView(triangleButton)
        isShowing.set(false)
    }

    @Suppress("MagicNumber")
    internal fun runCloseTimeOut(decorView: ViewGroup, triangleButton: View) {
        scope.launch {
            delay(5000)

            val slideOut =
                ObjectAnimator.ofFloat(triangleButton, "translationX", 0f, triangleButton.width.toFloat())
            slideOut.duration = 300
            slideOut.interpolator = AccelerateInterpolator()
            slideOut.addListener(FloatingButtonRunCloseTimeOutClosure1x1x1(this@FloatingButton, decorView, triangleButton))
            slideOut.start()
        }
    }

    /**
     * The result is rounded to whole pixels: 88 dp at density 2.75 gives 242.0, and at density 3
     * it gives 264.0.
     */
    internal fun dpToPx(activity: Activity, dp: Int): Float {
        val density = activity.resources.displayMetrics.density
        return (dp * density).roundToInt().toFloat()
    }
}
