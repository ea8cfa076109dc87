/*
 * Exposes one shared "NW-FACEBOOK" log category through a Category.Companion extension property.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FACEBOOK")

val Category.Companion.facebook
    get() = logCategory
