package com.weldedor.android.xmediator.core.internal

import org.json.JSONObject

/**
 * A network of the app's configuration, created by its class name.
 */
internal class NetworkConfig(val name: String, val classname: String, val params: Map<String, Any>)

/**
 * What the mediation server answered to the initialisation.
 */
internal class Session(
    val appKey: String,
    val sessionId: String,
    val economicArea: String?,
    val toggles: Set<String>,
    val networks: List<NetworkConfig>,
    val bannerRetry: RetryLoadConfiguration,
    val server: MediationServer,
) {
    companion object {
        fun from(appKey: String, server: MediationServer, json: JSONObject): Session {
            val toggles = json.optJSONArray("toggles")
            val networks = json.optJSONArray("networks")
            return Session(
                appKey = appKey,
                sessionId = json.getString("sessionId"),
                economicArea = json.optString("economicArea").ifEmpty { null },
                toggles = (0 until (toggles?.length() ?: 0)).map { toggles!!.getString(it) }.toSet(),
                networks = (0 until (networks?.length() ?: 0)).map {
                    val network = networks!!.getJSONObject(it)
                    NetworkConfig(
                        name = network.getString("name"),
                        classname = network.getString("classname"),
                        params = network.optJSONObject("params")?.toValueMap() ?: emptyMap(),
                    )
                },
                bannerRetry = RetryLoadConfiguration.from(json.optJSONObject("bannerRetry")),
                server = server,
            )
        }
    }
}
