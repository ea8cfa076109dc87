package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

/**
 * The custom properties Unity's C# side sends with a load: booleans, numbers, strings and string sets by key.
 */
class CustomPropertiesDto(private val properties: Map<String, Any>) {
    internal fun toCustomProperties(): CustomProperties = CustomProperties(properties.toMap())
}
