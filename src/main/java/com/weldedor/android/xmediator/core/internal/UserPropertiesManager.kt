/*
 * Keeps the latest UserProperties in a volatile field and writes its user id (JSON null when
 * absent) and custom properties into an outgoing request, returning that same request object.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import org.json.JSONObject

/**
 * The user properties sent with every request to the mediation server.
 */
internal class UserPropertiesManager {
    @Volatile
    private var userProperties = UserProperties()

    fun updateUserProperties(userProperties: UserProperties) {
        this.userProperties = userProperties
    }

    fun addTo(request: JSONObject): JSONObject = request
        .put("userId", userProperties.userId ?: JSONObject.NULL)
        .put("customProperties", JSONObject(userProperties.customProperties.all))
}
