/*
 * Updates the global MobileAds request configuration by copying the current one through toBuilder
 * and overriding a single setting. Because each function starts from the current configuration, a
 * setting made by the other function is kept.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

internal fun setCOPPA(isChildDirected: Boolean?) {
    // A null flag leaves the configuration untouched; true maps to 1 and false to 0.
    isChildDirected ?: return

    val configuration = MobileAds.getRequestConfiguration().toBuilder()
        .setTagForChildDirectedTreatment(if (isChildDirected) 1 else 0)
        .build()

    MobileAds.setRequestConfiguration(configuration)
}

internal fun setTestMode(isTest: Boolean, context: Context) {
    // When isTest is false the list stays empty, so setTestDeviceIds clears any test devices set
    // earlier.
    val testDevices = arrayListOf<String>()
    if (isTest) {
        val deviceInformation = DeviceInformation(context)
        testDevices += listOf(
            AdRequest.DEVICE_ID_EMULATOR,
            deviceInformation.deviceId
        )
    }

    val requestConfiguration = MobileAds.getRequestConfiguration()
        .toBuilder()
        .setTestDeviceIds(testDevices)
        .build()
    MobileAds.setRequestConfiguration(requestConfiguration)
}
