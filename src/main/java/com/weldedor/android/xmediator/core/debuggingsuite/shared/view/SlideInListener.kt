/*
 * Listener for the slide-in animation. It makes the button visible as the animation starts and,
 * once it ends, starts FloatingButton's five-second close timeout on the same button and decor
 * view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

internal class SlideInListener(
    private val triangleButton: View,
    private val triangleActionButton: FloatingButton,
    private val decorView: ViewGroup
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        triangleButton.visibility = View.VISIBLE
    }

    /**
     * Android also calls this after a cancel, so the timeout starts then as well.
     */
    override fun onAnimationEnd(animation: Animator) {
        triangleActionButton.runCloseTimeOut(decorView, triangleButton)
    }
}
