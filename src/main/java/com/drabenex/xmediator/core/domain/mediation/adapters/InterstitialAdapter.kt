/*
 * Base for interstitial adapters: subclasses implement the on-hooks and isReady, while load, show
 * and destroy wrap them with a load flag and error reporting. destroy does nothing until load has
 * run.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.internal.AdapterInvocationLogger
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class InterstitialAdapter: Loadable, Showable {

    abstract fun onLoad()
    abstract fun onShowed(activity: Activity)
    abstract fun onDestroy()

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    // Set once load() is called; destroy() only reaches onDestroy() after that
    private val loaded = AtomicBoolean(false)
    /**
     * Random id for each instance, made from a UUID by short(); it does not depend on load or show
     * state.
     */
    internal val shortId = UUID.randomUUID().short()

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            XMediatorLogger.warning { "Show exception: ${e.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    override fun load() {
        // The flag is set before onLoad(), so destroy() still calls onDestroy() even if onLoad()
        // throws.
        loaded.set(true)
        onLoad()
    }

    override fun destroy() {
        if (loaded.get()) {
            AdapterInvocationLogger.logInvocation("InterstitialAdapter received destroy()", this)
            onDestroy()
        }
    }
}
