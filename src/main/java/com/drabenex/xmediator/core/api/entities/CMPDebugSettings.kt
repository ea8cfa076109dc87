/*
 * Wraps an optional debug geography; toString prints only that value's runtime class name, or
 * null.
 */
package com.drabenex.xmediator.core.api.entities

data class CMPDebugSettings(val cmpDebugGeography: CMPDebugGeography? = null) {
    override fun toString(): String {
        return "CMPDebugSettings(cmpDebugGeography=" + cmpDebugGeography?.let { it::class.simpleName } + ")"
    }
}
