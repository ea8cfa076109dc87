/*
 * Keeps at most one weakly held listener per instance id, so SDK callbacks that carry only an id
 * can be routed to the adapter that loaded it. Registration and unregistration are synchronized on
 * the manager instance.
 */
package com.drabenex.xmediator.mediation.ironsource

import java.lang.ref.WeakReference

abstract class IronSourceManager<T> {

    // Listeners are held weakly so a registered adapter can still be collected.
    private val instancesMap: MutableMap<String, WeakReference<T>> = HashMap()

    @Synchronized
    fun registerAdapter(instanceId: String, listener: T): Boolean {
        // An entry whose listener was already collected counts as free, so the id can be claimed
        // again without an explicit unregister.
        return if (hasListener(instanceId)) {
            false
        } else {
            putListener(instanceId, listener)
            true
        }
    }

    @Synchronized
    fun unregisterAdapter(instanceId: String, listener: T) {
        if (isListenerRegistered(instanceId, listener)) {
            instancesMap.remove(instanceId)
        }
    }

    fun getInstance(instanceId: String): T? {
        return instancesMap[instanceId]?.get()
    }

    private fun hasListener(instanceId: String): Boolean {
        return instancesMap[instanceId]?.get() != null
    }

    private fun putListener(instanceId: String, listener: T) {
        instancesMap[instanceId] = WeakReference(listener)
    }

    private fun isListenerRegistered(instanceId: String, listener: T) =
        instancesMap[instanceId]?.get() === listener
}
