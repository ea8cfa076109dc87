package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

class DeveloperSettingsScreen @JvmOverloads constructor(
    activity: Activity,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(activity, attr, defStyleAttr, defStyleRes) {

    init {
        setupScreenView(context)
        setupToolbar(context)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) = with(this) {
        orientation = VERTICAL
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    private fun setupScrollView(activity: Activity) = with(ScrollView(context)) {
        orientation = VERTICAL
        this@DeveloperSettingsScreen.addView(this, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val content = LinearLayout(context).apply {
            orientation = VERTICAL
        }
        addListItem(content, "Open Google's AdInspector", "Launches Google's AdInspector") {
            openGoogleAdInspector(context)
        }
        addListItem(content, "Open Max's Mediation Debugger", "Launches Mediation Debugger") {
            openMaxMediationDebugger(context)
        }
        addListItem(content, "Open Max's Creative Debugger", "Launches Creative Debugger") {
            openCreativeDebugger(context)
        }
        addListItem(content, "Open Fairbid Test suite", "Launches Test suite") {
            openFairbidTestSuite(activity)
        }
        addListItem(content, "Dump JNI", "Logs the content of the JNI table to the console") {
            dumpJNITables()
        }
        addListItem(content, "Is ready any Interstitial?", "Calls XMediatorAds.Interstitial.isReady() SDK API") {
            val result = XMediatorAds.Interstitial.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $result" }
            Toast.makeText(context, "Interstitial is ready: $result", Toast.LENGTH_SHORT).show()
        }
        addListItem(content, "Show any Interstitial", "Calls XMediatorAds.Interstitial.show() SDK API") {
            XMediatorAds.Interstitial.show(activity)
        }
        addListItem(content, "Is ready any Rewarded?", "Calls XMediatorAds.Rewarded.isReady() SDK API") {
            val result = XMediatorAds.Rewarded.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $result" }
            Toast.makeText(context, "Rewarded is ready: $result", Toast.LENGTH_SHORT).show()
        }
        addListItem(content, "Show any Rewarded", "Calls XMediatorAds.Rewarded.show() SDK API") {
            XMediatorAds.Rewarded.show(activity)
        }
        addView(content, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    private fun dumpJNITables() {
        try {
            // VMDebug is a hidden platform class, so it is reached through reflection
            val clazz = Class.forName("dalvik.system.VMDebug")
            val method = clazz.getDeclaredMethod("dumpReferenceTables")
            method.isAccessible = true
            method.invoke(null)
        } catch (throwable: Throwable) {
            XMediatorLogger.error(Category.debuggingSuite) { "Couldn't dump JNI tables: ${throwable.message}" }
        }
    }

    private fun setupToolbar(context: Context) = with(X3MToolbar(context)) {
        val toolbarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics
        ).toInt()

        title = "Developer Settings 🐛"
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
        showNavigationAsArrow()
        setNavigationAction {
            val parent = this@DeveloperSettingsScreen.parent as? ViewGroup
            parent?.removeView(this@DeveloperSettingsScreen)
        }
        this@DeveloperSettingsScreen.addView(this, LayoutParams(MATCH_PARENT, toolbarHeight))
    }

    companion object {
        fun showIn(activity: Activity) {
            activity.addContentView(
                DeveloperSettingsScreen(activity),
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            )
        }
    }
}
