/*
 * Exposes one shared NW-VUNGLE log Category as Category.vungle.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-VUNGLE")

val Category.Companion.vungle get() = logCategory
