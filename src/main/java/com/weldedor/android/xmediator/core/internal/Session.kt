package com.weldedor.android.xmediator.core.internal

import org.json.JSONObject

/**
 * A network of the app's configuration: [adapterClassName] is the class the core creates for it.
 */
internal class Partner(val name: String, val slug: String, val adapterClassName: String, val params: Map<String, Any>)

/**
 * What the mediation server answered to the initialisation.
 */
internal class Session(
    val appKey: String,
    val sessionId: String,
    val economicArea: String?,
    val toggles: Set<String>,
    val networks: List<Partner>,
    val bannerRetry: RetryLoadConfiguration,
    val server: MediationServer,
    val bidders: Map<String, List<Bidder>> = emptyMap(),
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
                    Partner(
                        name = network.getString("name"),
                        slug = network.getString("slug"),
                        adapterClassName = network.getString("classname"),
                        params = network.optJSONObject("params")?.toValueMap() ?: emptyMap(),
                    )
                },
                bannerRetry = RetryLoadConfiguration.from(json.optJSONObject("bannerRetry")),
                server = server,
                bidders = Bidder.byPlacement(json.optJSONObject("placements")),
            )
        }
    }
}
