package com.drabenex.xmediator.mediation.fairbid.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FAIRBID")

private val logCategoryPostbid = Category("NW-FAIRBID-POB")

val Category.Companion.FairBid: Category
    get() = logCategory

val Category.Companion.FairBidPostbid: Category
    get() = logCategoryPostbid
