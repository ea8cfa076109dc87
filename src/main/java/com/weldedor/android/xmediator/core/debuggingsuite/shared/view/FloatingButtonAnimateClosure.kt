/*
 * A suspend function object that slides the button in when invoked. It starts 88 dp to the right
 * of its resting place and eases to zero translation over 300 ms. A SlideInListener shows the
 * button as the animation starts and starts the close timeout when it ends.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.CoroutineScope

internal class FloatingButtonAnimateClosure(
    private val triangleButton: View,
    private val floatingButton: FloatingButton,
    private val activity: Activity,
    private val decorView: ViewGroup
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Slide in from the right side of the screen
        val slideInAnimation =
            ObjectAnimator.ofFloat(triangleButton, "translationX", floatingButton.dpToPx(activity, 88), 0f)
        slideInAnimation.duration = 300
        slideInAnimation.interpolator = DecelerateInterpolator()
        slideInAnimation.addListener(SlideInListener(triangleButton, floatingButton, decorView))
        slideInAnimation.start()
    }
}
