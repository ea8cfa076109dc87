/*
 * Gives every Unity adapter log line one shared category, Category.unity.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-UNITY")

internal val Category.Companion.unity get() = logCategory
