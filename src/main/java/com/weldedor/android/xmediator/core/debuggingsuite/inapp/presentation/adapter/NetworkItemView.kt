/*
 * Builds one row of the networks list in code: a 40dp logo on the left and a name showing the
 * theme's single-choice check mark, filled in by show and released through onViewRecycled.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

/**
 * A testable network: its logo, its name, and a check when it is the one under test.
 */
internal class NetworkItemView(context: Context) : LinearLayout(context) {

    private val logo = RemoteImageView(context)
    private val name = CheckedTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = dp(8)
        setPadding(padding, padding, padding, padding)
        addView(logo, LayoutParams(dp(40), dp(40)))
        val checkMark = TypedValue()
        // The true flag resolves theme references down to the final resource, so resourceId points
        // at the drawable itself.
        context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorSingle, checkMark, true)
        name.setCheckMarkDrawable(checkMark.resourceId)
        name.setPadding(padding, 0, 0, 0)
        // Zero width with weight 1 gives the name all the width the logo and padding leave.
        addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun show(network: NetworkUI) {
        name.text = network.name
        name.isChecked = network.isSelected
        logo.setNetworkImageUrlByName(network.name)
    }

    fun onViewRecycled() {
        logo.onViewRecycled()
    }

    /**
     * Converts dp to pixels for this screen and truncates, e.g. 8dp at density 1.3 is 10.4px, so
     * 10.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
