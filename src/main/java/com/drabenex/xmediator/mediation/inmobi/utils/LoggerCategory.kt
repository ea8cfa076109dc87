/*
 * Gives InMobi's log lines one shared category.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-INMOBI")

internal val Category.Companion.inMobi: Category get() = logCategory
