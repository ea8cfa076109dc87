/*
 * Screen contract: flows of networks with their selected flag and of navigation events, plus
 * selecting by index and stopping the test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

internal interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>

    fun onNetworkSelected(index: Int)

    fun stopTest()
}

internal sealed class Navigation {
    object Exit : Navigation()
}

internal data class NetworkUI(val name: String, val isSelected: Boolean)
