/*
 * Gives every Start.io adapter log line one shared category, Category.startio.
 */
package com.drabenex.xmediator.mediation.startio.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-STARTIO")

val Category.Companion.startio get() = logCategory
