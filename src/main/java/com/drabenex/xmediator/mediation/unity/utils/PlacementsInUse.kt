/*
 * Records which adapter currently owns each placement id, in a concurrent map that holds the
 * adapters weakly.
 */
package com.drabenex.xmediator.mediation.unity.utils

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class PlacementsInUse<Adapter> {

    private val registeredPlacementIds = ConcurrentHashMap<String, WeakReference<Adapter>>()

    fun add(placementId: String, adapter: Adapter) {
        // A later add for the same id replaces the earlier owner.
        registeredPlacementIds[placementId] = WeakReference(adapter)
    }

    fun remove(placementId: String) {
        registeredPlacementIds.remove(placementId)
    }

    fun isSameInstance(placementId: String, adapter: Adapter): Boolean {
        val currentAdapter = registeredPlacementIds[placementId]
        // Returns false once the stored adapter has been collected or replaced by another adapter.
        return currentAdapter?.get() == adapter
    }

    fun isInUse(placementId: String): Boolean {
        // A collected adapter counts as not in use, even though its entry stays in the map until
        // remove.
        return registeredPlacementIds[placementId]?.get() != null
    }
}
