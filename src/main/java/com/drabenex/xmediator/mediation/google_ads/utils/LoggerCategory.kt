/*
 * Exposes the NW-GOOGLE and NW-GOOGLE-C2S log categories as extension properties on
 * Category.Companion.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.google: Category
    get() = googleCategory

internal val googleCategory = Category("NW-GOOGLE")


val Category.Companion.googleC2S: Category
    get() = googleC2SCategory

internal val googleC2SCategory = Category("NW-GOOGLE-C2S")
