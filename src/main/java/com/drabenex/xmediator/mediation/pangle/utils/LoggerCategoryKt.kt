/*
 * Defines two log categories, NW-PANGLE and NW-PANGLE-C2S, each created once and exposed as
 * read-only extensions on Category's companion.
 */
@file:JvmName("LoggerCategoryKt")

package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-PANGLE")

internal val Category.Companion.pangle: Category
    get() = logCategory

private val logCategoryBidding = Category("NW-PANGLE-C2S")

internal val Category.Companion.pangleBidding: Category
    get() = logCategoryBidding
