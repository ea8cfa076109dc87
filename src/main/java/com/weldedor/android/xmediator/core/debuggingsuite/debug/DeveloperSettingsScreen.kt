/*
 * Builds a full-screen debug overlay that sits on top of an activity's content. It lists actions
 * that open third-party ad debugging tools, dump the VM's reference tables, and check or show
 * interstitial and rewarded ads. The view is a vertical LinearLayout holding a toolbar followed by
 * a scroll view of two-line rows, each made by addListItem and bound to a click lambda. The
 * top-level private functions reach the ad tools only through reflection, so a missing adapter or
 * SDK class ends in a logged warning. Tapping the toolbar's navigation arrow removes the overlay
 * from its parent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * showIn creates an instance and adds it to the activity; the constructor builds the whole view
 * tree at once, so no further setup call is needed.
 */
class DeveloperSettingsScreen @JvmOverloads constructor(
    activity: Activity,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(activity, attr, defStyleAttr, defStyleRes) {

    /**
     * Children are added in this order so the toolbar is the first child of the vertical layout
     * and the scroll view sits beneath it.
     */
    init {
        setupScreenView(context)
        setupToolbar(context)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) = with(this) {
        orientation = VERTICAL
        // A clickable view consumes touches, so taps on empty parts of the overlay do not reach
        // the activity views underneath it.
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    /**
     * The activity is passed in separately because the ad show calls and the Fairbid suite take an
     * Activity rather than a Context.
     */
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
        // The result is both logged and shown as a short toast, so it can be seen with or without
        // a console.
        addListItem(content, "Is ready any Interstitial?", "Calls XMediatorAds.Interstitial.isReady() SDK API") {
            val result = XMediatorAds.interstitial.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Interstitial ready: $result" }
            Toast.makeText(context, "Interstitial is ready: $result", Toast.LENGTH_SHORT).show()
        }
        addListItem(content, "Show any Interstitial", "Calls XMediatorAds.Interstitial.show() SDK API") {
            XMediatorAds.interstitial.show(activity)
        }
        addListItem(content, "Is ready any Rewarded?", "Calls XMediatorAds.Rewarded.isReady() SDK API") {
            val result = XMediatorAds.rewarded.isReady()
            XMediatorLogger.debug(Category.debuggingSuite) { "Is any Rewarded ready: $result" }
            Toast.makeText(context, "Rewarded is ready: $result", Toast.LENGTH_SHORT).show()
        }
        addListItem(content, "Show any Rewarded", "Calls XMediatorAds.Rewarded.show() SDK API") {
            XMediatorAds.rewarded.show(activity)
        }
        addView(content, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * dumpReferenceTables is static, hence the null receiver. Throwable rather than Exception is
     * caught so that errors from reflection, such as linkage errors, are logged instead of
     * crashing the screen.
     */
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
        // Converts 48dp to pixels with the system display metrics; for example, a density of 2.75
        // gives 48 × 2.75 = 132 pixels, and toInt truncates any fraction.
        val toolbarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics
        ).toInt()

        setTitle("Developer Settings 🐛")
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))
        showNavigationAsArrow()
        // The safe cast and null-safe call make the arrow do nothing once the screen has already
        // been detached, for instance after a second tap.
        setNavigationAction {
            val parent = this@DeveloperSettingsScreen.parent as? ViewGroup
            parent?.removeView(this@DeveloperSettingsScreen)
        }
        this@DeveloperSettingsScreen.addView(this, LayoutParams(MATCH_PARENT, toolbarHeight))
    }

    companion object {
        /**
         * addContentView stacks the screen over the existing content with full-size frame params
         * and leaves the activity's own views in place beneath it.
         */
        fun showIn(activity: Activity) {
            activity.addContentView(
                DeveloperSettingsScreen(activity),
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            )
        }
    }
}

/**
 * Tries the adapter's helper first. Any Exception switches to calling the Google Mobile Ads SDK
 * directly, whether the class or method is missing or the helper itself threw and reflection
 * wrapped the error.
 */
private fun openGoogleAdInspector(context: Context) {
    try {
        val adInspectorUtilsClass = Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
        val openMethod = adInspectorUtilsClass.getMethod("openAdInspector", Context::class.java, Runnable::class.java)
        openMethod.invoke(null, context, createCloseRunnable())
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Couldn't open Google's AdInspector through adapter: ${exception.message}"
        }

        fallbackOpenGoogleAdInspector(context)
    }
}

/**
 * Both open paths use this, so the close is logged the same way whichever path succeeded.
 */
private fun createCloseRunnable(): Runnable {
    return Runnable {
        XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
    }
}

/**
 * The listener interface is only known by name at runtime, so a dynamic Proxy implementing it
 * serves as the close callback. If the SDK classes are absent too, a warning is logged and nothing
 * opens.
 */
private fun fallbackOpenGoogleAdInspector(context: Context) {
    try {
        XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }

        val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
        val onAdInspectorClosedListenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
        val openAdInspectorMethod =
            mobileAdsClass.getMethod("openAdInspector", Context::class.java, onAdInspectorClosedListenerClass)

        val closeCallback: Any = Proxy.newProxyInstance(
            onAdInspectorClosedListenerClass.classLoader,
            arrayOf(onAdInspectorClosedListenerClass),
            ::adInspectorProxyHandler
        )

        openAdInspectorMethod.invoke(null, context, closeCallback)
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Couldn't open Google's AdInspector using fallback: ${exception.message}"
        }
    }
}

// Invocation handler of the reflective OnAdInspectorClosedListener proxy
private fun adInspectorProxyHandler(proxy: Any, method: Method, args: Array<*>?): Any? {
    // Every call on the proxy returns null; only onAdInspectorClosed has an effect, which is
    // logging the close.
    if (method.name == "onAdInspectorClosed") {
        createCloseRunnable().run()
    }
    return null
}

/**
 * Unlike the AdInspector path there is no fallback; if the adapter utility is missing, only a
 * warning is logged.
 */
private fun openMaxMediationDebugger(context: Context) {
    try {
        val debuggerUtilsClass = Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
        val openMethod = debuggerUtilsClass.getMethod("openMediationDebugger", Context::class.java)
        openMethod.invoke(null, context)
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Couldn't open Max's Mediation Debugger through adapter: ${exception.message}"
        }
    }
}

/**
 * Uses the same utility class as the Mediation Debugger and differs only in the method name.
 */
private fun openCreativeDebugger(context: Context) {
    try {
        val debuggerUtilsClass = Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
        val openMethod = debuggerUtilsClass.getMethod("openCreativeDebugger", Context::class.java)
        openMethod.invoke(null, context)
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Couldn't open Max's Creative Debugger through adapter: ${exception.message}"
        }
    }
}

/**
 * openTestSuite is looked up with an Activity parameter, so the lookup only matches a method
 * declared with exactly that parameter type.
 */
private fun openFairbidTestSuite(activity: Activity) {
    try {
        val debuggerUtilsClass = Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
        val openMethod = debuggerUtilsClass.getMethod("openTestSuite", Activity::class.java)
        openMethod.invoke(null, activity)
    } catch (exception: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) {
            "Couldn't open Fairbid Test Suite through adapter: ${exception.message}"
        }
    }
}

private fun addListItem(container: LinearLayout, primary: String, secondary: String, onClick: () -> Unit) {
    // Inflates the platform's two-line list item with a null root, so the row gets default layout
    // params when it is added to the vertical container.
    val item = View.inflate(container.context, android.R.layout.simple_list_item_2, null)
    item.findViewById<TextView>(android.R.id.text1).text = primary
    item.findViewById<TextView>(android.R.id.text2).text = secondary

    // Make it clickable
    val typedValue = TypedValue()
    // Passing true resolves attribute references, so resourceId holds the theme's selectable
    // background drawable and the row gets the usual pressed feedback.
    item.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    item.setBackgroundResource(typedValue.resourceId)
    item.setOnClickListener {
        onClick()
    }

    // Rows appear in the order addListItem is called.
    container.addView(item)
}
