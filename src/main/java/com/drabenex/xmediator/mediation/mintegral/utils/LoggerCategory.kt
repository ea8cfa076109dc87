/*
 * Gives every Mintegral adapter log line one shared category, reached as Category.mintegral.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-MINTEGRAL")

internal val Category.Companion.mintegral: Category get() = logCategory
