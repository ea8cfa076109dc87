/*
 * Exposes the core interstitial API as static methods for Unity callers and routes every core call
 * to the main thread. addListener, load and show are posted to the main-thread executor and return
 * without waiting. isReady instead blocks the caller until the main dispatcher produces the
 * answer.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.fullscreen.MainThreadExecutor
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object InterstitialAdsProxy {
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor()
    /**
     * Only the blocking isReady queries use this dispatcher. The fire-and-forget calls go through
     * mainThreadExecutor.
     */
    private val mainContext: CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) =
        runAsyncOnMainThread {
            // Each call builds a new wrapper, so registering the same Unity listener twice adds
            // two distinct wrapper objects. Its events are then delivered through the shared
            // background executor.
            XMediatorAds.interstitial.addListener(
                InterstitialAdsBackgroundListener(
                    listener,
                    backgroundThreadExecutor,
                ),
            )
        }

    @JvmStatic
    fun load(placementId: String) =
        runAsyncOnMainThread {
            XMediatorAds.interstitial.load(placementId)
        }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(placementId: String): Boolean = runBlockingMainThread { XMediatorAds.interstitial.isReady(placementId) }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlockingMainThread { XMediatorAds.interstitial.isReady() }

    @JvmStatic
    fun show(
        placementId: String,
        activity: Activity,
    ) = runAsyncOnMainThread {
        XMediatorAds.interstitial.show(placementId, activity)
    }

    @JvmStatic
    fun show(activity: Activity) =
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(activity)
        }

    /**
     * The caller gets Unit right after posting, with no result or status from the core call.
     */
    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block()
        }
    }

    @Throws(InterruptedException::class)
    private fun runBlockingMainThread(block: () -> Boolean): Boolean =
        runBlocking(mainContext) {
            block()
        }
}
