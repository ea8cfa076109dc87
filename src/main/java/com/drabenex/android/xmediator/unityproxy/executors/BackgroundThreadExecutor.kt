package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the calls to Unity's listeners off the main thread, one at a time and in the order they came.
 */
object BackgroundThreadExecutor : Executor {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "XMediatorUnityProxy").apply { isDaemon = true }
    }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
