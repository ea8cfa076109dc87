/*
 * Animator listener that, when its animation ends, asks floatingButton to remove triangleButton
 * from decorView; the platform also calls onAnimationEnd after a cancel, so removal happens then
 * too.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

internal class FloatingButtonRunCloseTimeOutClosure1x1x1(
    private val floatingButton: FloatingButton,
    private val decorView: ViewGroup,
    private val triangleButton: View,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        floatingButton.removeView(decorView, triangleButton)
    }
}
