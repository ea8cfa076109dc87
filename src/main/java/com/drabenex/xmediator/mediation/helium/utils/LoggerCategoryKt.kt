/*
 * Defines one shared "NW-HELIUM" log category, exposed as Category.helium for the adapter's
 * logging.
 */
@file:JvmName("LoggerCategoryKt")

package com.drabenex.xmediator.mediation.helium.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-HELIUM")
internal val Category.Companion.helium get() = logCategory
