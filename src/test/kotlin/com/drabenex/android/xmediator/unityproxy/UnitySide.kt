package com.drabenex.android.xmediator.unityproxy

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.xmediator.core.api.MediationServerRule
import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executors
import org.junit.Assert.assertTrue

/**
 * What Unity's C# side does around the proxies: starts the SDK, then calls the proxies from a thread of its own
 * while the test's main looper runs.
 */
class UnitySide(private val mediation: MediationServerRule) {
    /**
     * A single thread, so proxy calls run off the main looper and one at a time, in the order they
     * were submitted.
     */
    private val unityThread = Executors.newSingleThreadExecutor()

    fun start(): Activity {
        val activity = mediation.activity()
        var init: InitResult? = null
        XMediatorAds.startWith(activity, "chinchon-android") { init = it }
        assertTrue(mediation.await { init } is InitResult.Success)
        return activity
    }

    fun <T> call(block: () -> T): T {
        val result = unityThread.submit(block)
        // Waiting through mediation.await keeps the test's main looper running until the block is
        // done. get() then returns at once or rethrows the block's exception.
        return mediation.await { result.takeIf { it.isDone } }.get()
    }

    /** The thread the proxies' listeners are called on. */
    fun listenerThread(): Thread {
        var thread: Thread? = null
        // The thread is read from a task run on BackgroundThreadExecutor itself, so the answer
        // follows whatever thread that executor uses.
        BackgroundThreadExecutor.execute { thread = Thread.currentThread() }
        return mediation.await { thread }
    }
}
