package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Method
import java.lang.reflect.Proxy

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

private fun createCloseRunnable(): Runnable {
    return Runnable {
        XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
    }
}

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
    if (method.name == "onAdInspectorClosed") {
        createCloseRunnable().run()
    }
    return null
}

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

private fun LinearLayout.addListItem(primary: String, secondary: String, onClick: () -> Unit) {
    val item = View.inflate(context, android.R.layout.simple_list_item_2, null)
    item.findViewById<TextView>(android.R.id.text1).text = primary
    item.findViewById<TextView>(android.R.id.text2).text = secondary

    // Make it clickable
    val typedValue = TypedValue()
    item.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    item.setBackgroundResource(typedValue.resourceId)
    item.setOnClickListener {
        onClick()
    }

    this.addView(item)
}
