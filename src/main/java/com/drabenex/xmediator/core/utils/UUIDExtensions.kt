/*
 * Keeps a UUID's first eight characters, the part before its first hyphen.
 */
package com.drabenex.xmediator.core.utils

import java.util.UUID

internal fun UUID.short(): String = toString().substring(0, 8)
