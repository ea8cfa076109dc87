/*
 * Stores the selected network's name under one string key in a Preferences DataStore. Update and
 * clear go through edit, and both reads map the same data flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>
) : SelectedNetworkRepository {

    /**
     * Only the name is written, so the rest of the status object is not kept.
     */
    override suspend fun update(network: NetworkStatus.Successful) {
        dataStore.edit { preferences ->
            preferences[KEY_NETWORK_NAME] = network.name
        }
    }

    override suspend fun readNetworkName(): String? {
        // Takes the first emission of the data flow, giving null when no name is stored or the
        // flow ends without emitting.
        return readNetworkNameAsFlow().firstOrNull()
    }

    override suspend fun readNetworkNameAsFlow(): Flow<String?> {
        return dataStore.data.map { preferences ->
            preferences[KEY_NETWORK_NAME]
        }
    }

    override suspend fun clearSelectedNetwork() {
        dataStore.edit { preferences ->
            preferences.remove(KEY_NETWORK_NAME)
        }
    }

    companion object {
        /**
         * Renaming this key would orphan names already saved under the old one.
         */
        val KEY_NETWORK_NAME = stringPreferencesKey("selected_network_name")
    }
}
