/*
 * Defines two log categories for FairBid messages and exposes them as Category companion
 * properties that return the same instances every time.
 */
package com.drabenex.xmediator.mediation.fairbid.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FAIRBID")

private val logCategoryPostbid = Category("NW-FAIRBID-POB")

val Category.Companion.fairBid: Category
    get() = logCategory

val Category.Companion.fairBidPostbid: Category
    get() = logCategoryPostbid
