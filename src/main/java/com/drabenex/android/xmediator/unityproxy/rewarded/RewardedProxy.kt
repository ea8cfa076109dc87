/*
 * Keeps Rewarded instances in a map keyed by random UUID strings, so callers hold only an id;
 * create must run first, and later calls on an unknown or destroyed id do nothing, with isReady
 * answering false.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object RewardedProxy {

    private val createRewarded: () -> Rewarded = { Rewarded() }

    private val rewardeds = mutableMapOf<String, Rewarded>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener
    ): String {
        val instanceId = UUID.randomUUID().toString()
        val rewarded = createRewarded()
        rewarded.create(activity, placementId, test, verbose, listener)
        // Stored only after create returns, so a throwing create leaves no entry.
        rewardeds[instanceId] = rewarded
        return instanceId
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(instanceId: String): Boolean = rewardeds[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing before destroy means the id no longer resolves afterwards.
        rewardeds.remove(instanceId)?.destroy()
    }
}
