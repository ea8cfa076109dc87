/*
 * Registers the log category that tags IronSource adapter messages.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-IRONSOURCE")

val Category.Companion.ironSource: Category get() = logCategory
