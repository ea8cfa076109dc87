package com.weldedor.android.xmediator.core.internal

/**
 * Versions of adapters known apart from their `BuildConfig`, by adapter class name.
 */
internal fun interface AdapterVersionsProvider {
    suspend fun adapterVersions(): Map<String, String>
}
