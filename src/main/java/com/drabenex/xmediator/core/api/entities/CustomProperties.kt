/*
 * Stores typed key-value properties filled in through a builder and read back with typed getters.
 * The builder puts values into a map that build passes to the constructor. Each getter casts with
 * as?, returning null when the key is absent or holds another type.
 */
package com.drabenex.xmediator.core.api.entities

data class CustomProperties(
    private val properties: Map<String, Any> = mapOf(),
) {
    class Builder {
        private val properties = mutableMapOf<String, Any>()

        /**
         * A repeated key overwrites the earlier value, whatever its type.
         */
        fun addBoolean(key: String, value: Boolean) = apply { properties[key] = value }
        fun addDouble(key: String, value: Double) = apply { properties[key] = value }
        fun addFloat(key: String, value: Float) = apply { properties[key] = value }
        fun addInt(key: String, value: Int) = apply { properties[key] = value }
        fun addLong(key: String, value: Long) = apply { properties[key] = value }
        fun addString(key: String, value: String) = apply { properties[key] = value }
        fun addStringSet(key: String, value: Set<String>) = apply { properties[key] = value }
        fun build() = CustomProperties(properties)
    }

    val all
        get() = properties

    override fun toString(): String {
        return "CustomProperties(properties=$properties)"
    }

    /**
     * No widening happens: after addInt("a", 1), getDouble("a") returns null.
     */
    fun getDouble(key: String) = properties[key] as? Double
    fun getFloat(key: String) = properties[key] as? Float
    fun getInt(key: String) = properties[key] as? Int
    fun getLong(key: String) = properties[key] as? Long
    fun getString(key: String) = properties[key] as? String
    /**
     * The cast checks only that the value is a Set; element types are erased at runtime.
     */
    fun getStringSet(key: String) = properties[key] as? Set<String>
}
