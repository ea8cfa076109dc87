package com.weldedor.android.xmediator.core.internal

import org.json.JSONObject

internal sealed class AutoRefreshTime {
    /** Delays in seconds: loading the next ad, then showing it. */
    data class Enabled(val autoLoadDelay: Int, val autoRefreshDelay: Int) : AutoRefreshTime()
    object Disabled : AutoRefreshTime()
}

internal class AutoRefresh(val time: AutoRefreshTime) {
    companion object {
        fun from(json: JSONObject?): AutoRefresh = AutoRefresh(
            if (json == null) {
                AutoRefreshTime.Disabled
            } else {
                AutoRefreshTime.Enabled(json.getInt("autoLoadDelay"), json.getInt("autoRefreshDelay"))
            }
        )
    }
}

internal sealed class RetryLoadConfiguration {
    /** A failed load is retried after [delaySeconds], then each delay times [factor], up to [maxDelay]. */
    data class Enabled(val delaySeconds: Int, val factor: Double, val maxDelay: Int) : RetryLoadConfiguration()
    object Disabled : RetryLoadConfiguration()

    companion object {
        fun from(json: JSONObject?): RetryLoadConfiguration =
            if (json == null) {
                Disabled
            } else {
                Enabled(json.getInt("delay"), json.optDouble("factor", 1.0), json.optInt("maxDelay", json.getInt("delay")))
            }
    }
}
