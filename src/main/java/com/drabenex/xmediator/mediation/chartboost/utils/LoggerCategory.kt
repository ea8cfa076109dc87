/*
 * Defines one shared log category and exposes it as Category.chartboost for internal use.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-CHARTBOOST")

internal val Category.Companion.chartboost: Category
    get() = logCategory
