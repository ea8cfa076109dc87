/*
 * Supplies the main-thread and IO coroutine contexts that the ad and start-up code run on.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

internal class DispatcherProvider {
    fun main(): CoroutineContext = Dispatchers.Main

    fun background(): CoroutineContext = Dispatchers.IO
}
