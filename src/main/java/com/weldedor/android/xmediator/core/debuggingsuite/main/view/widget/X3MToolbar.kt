/*
 * A horizontal toolbar view that inflates its own layout, then applies the title, back-arrow and
 * background color given as XML attributes. Action buttons are declared through a small builder:
 * buttons() empties the button container, runs the caller's block so that each button {} call
 * appends a Button spec to buttonsList, and then inflates one ImageView per collected spec. The
 * navigation click handler is wired separately through setNavigationAction.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

/**
 * X3MToolbar is a custom toolbar that can be used to have a consistent UI in the different views
 * This toolbar has the following possibilities:
 * - can set a title text
 * - can show a navigation button as an arrow
 * - can show different buttons
 */
@Suppress("TooManyFunctions")
class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These children are looked up on every access instead of being cached, so they resolve only
     * after the layout has been inflated in init.
     */
    private val navigationButton: ImageView
        get() = findViewById(R.id.navigationButton)
    private val title: TextView
        get() = findViewById(R.id.title)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflation has to come before applyAttributes, because setTitle and showNavigationAsArrow
        // find their child views by id.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)
        applyAttributes(attrs, defStyleRes)
    }

    /**
     * Each attribute is applied only when it is present or differs from its default, and the
     * TypedArray is recycled once all values have been read.
     */
    internal fun applyAttributes(attrs: AttributeSet?, defStyleRes: Int) {
        val attrArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.X3MToolbar,
            defStyleRes,
            0
        )

        val toolbarTitle = attrArray.getString(R.styleable.X3MToolbar_title)
        if (toolbarTitle != null) {
            setTitle(toolbarTitle)
        }

        val actionAsArrow = attrArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)
        if (actionAsArrow) {
            showNavigationAsArrow()
        }

        // A color of 0 (fully transparent) is treated as "not set", so this attribute cannot
        // request a transparent background.
        val toolbarColor = attrArray.getColor(R.styleable.X3MToolbar_color, 0)
        if (toolbarColor != 0) {
            setBackgroundColor(toolbarColor)
        }

        attrArray.recycle()
    }

    /**
     * A mutable spec filled in by the builder lambda; null fields leave the inflated view's
     * defaults untouched, and a missing action is a no-op click.
     */
    inner class Button {
        var id: Int? = null
        @DrawableRes
        var icon: Int? = null
        @StringRes
        var contentDescription: Int? = null
        var action: () -> Unit = {}
    }

    private val buttonsList = ArrayList<X3MToolbar.Button>()

    fun buttons(buttons: (Buttons.() -> Unit)) {
        val containerButtons = findViewById<LinearLayout>(R.id.buttonsContainer)
        // Clearing the container first stops views from an earlier call from piling up in front of
        // the new ones.
        containerButtons.removeAllViews()

        // Runs the caller's block with a Buttons receiver, so each button {} inside it appends a
        // spec to buttonsList.
        Buttons().buttons()

        // Inflate buttons
        buttonsList.forEach {
            // attachToRoot is false so the container's layout params are applied while the view is
            // still added explicitly below, after it has been configured.
            val button = LayoutInflater.from(context).inflate(
                R.layout.com_weldedor_layout_toolbar_button,
                containerButtons,
                false
            ) as ImageView

            val buttonId = it.id
            if (buttonId != null) {
                button.id = buttonId
            }
            val iconId = it.icon
            if (iconId != null) {
                button.setImageResource(iconId)
            }

            val contentDescription = it.contentDescription
            if (contentDescription != null) {
                // The spec holds a string resource id, which is resolved to text here.
                button.contentDescription = button.context.getString(contentDescription)
            }

            button.setOnClickListener { _ ->
                it.action()
            }

            containerButtons.addView(button)
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.setOnClickListener {
            action()
        }
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    @Suppress("MagicNumber")
    fun showNavigationAsArrow() {
        navigationButton.setImageDrawable(
            ContextCompat.getDrawable(
                navigationButton.context,
                R.drawable.com_weldedor_drawable_baseline_arrow_back
            )
        )
        navigationButton.visibility = View.VISIBLE
    }

    /**
     * Receiver for the buttons block; button() creates a spec, applies the builder to it and
     * appends it, so buttons are added in the order they are declared.
     */
    inner class Buttons {
        fun button(buttonBuilder: Button.() -> Unit) {
            val newButton = Button()
            newButton.buttonBuilder()
            buttonsList += newButton
        }
    }
}
