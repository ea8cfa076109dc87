package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.XMediatorCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object XMediatorSdk {

    @JvmStatic
    @Suppress("unused")
    fun initialize(
        activity: Activity,
        appKey: String,
        initCallback: (InitResult) -> Unit
    ) = initialize(
        activity,
        appKey,
        InitSettings(),
        initCallback
    )

    /**
     * Initializer method of [XMediatorSdk]
     *
     * @param[appKey] Your Application Key
     * @param[initSettings] Settings to specify when initializing the mediator
     * @param[initCallback] A callback that receives the [InitResult] of the initialization.
     * @param[mediationCallback] A callback that receives [MediationResult] values.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = { },
    ) {
        XMediatorCore.initializer().initialize(activity, appKey, initSettings, initCallback, mediationCallback)
    }

    /**
     * Consent information known by the mediator.
     *
     * Setting it saves the new value in the background.
     */
    @JvmStatic
    var consentInformation: ConsentInformation
        get() = XMediatorCore.consentManager().consentInformation()
        set(value) {
            CoroutineScope(Dispatchers.IO).launch {
                XMediatorCore.consentManager().save(value)
            }
        }

    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        XMediatorCore.userPropertiesManager().updateUserProperties(userProperties)
    }

    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        DebuggingSuiteActivity.launch(context)
    }
}
