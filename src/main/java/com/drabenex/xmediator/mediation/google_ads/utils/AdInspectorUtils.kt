/*
 * Registers test devices in the global Google Mobile Ads request configuration and then opens the
 * ad inspector, running the caller's Runnable once the inspector closes.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds

private fun runClosedCallback(adInspectorClosedCallback: Runnable, error: AdInspectorError?) {
    adInspectorClosedCallback.run()
}

fun openAdInspector(context: Context, adInspectorClosedCallback: Runnable) {
    val testDeviceIds: MutableList<String?> = ArrayList()
    testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB")
    testDeviceIds.add(DeviceInformation(context).deviceId)
    // Starts from the current global configuration so its other settings are kept, and only the
    // test device list on the builder is replaced.
    val configuration = MobileAds.getRequestConfiguration()
        .toBuilder()
        .setTestDeviceIds(testDeviceIds)
        .build()
    // The configuration is applied globally before the inspector is opened.
    MobileAds.setRequestConfiguration(configuration)
    MobileAds.openAdInspector(context) { error -> runClosedCallback(adInspectorClosedCallback, error) }
}
