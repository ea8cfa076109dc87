package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A network that can be initialized. This way you make sure that the third party SDK will not
 * provide ads without being initialized or make any calls without being initialized
 */
internal interface InitializableNetwork {

    /**
     * Performs a SDK initialisation
     */
    suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>

    /**
     * Returns if this network has a SDK already initialised.
     */
    suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean>
}
