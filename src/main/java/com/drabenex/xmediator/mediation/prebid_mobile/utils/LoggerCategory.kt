/*
 * Gives every Prebid Mobile adapter log line one shared category, reached as
 * Category.prebidMobile.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-PREBID-MOBILE")

internal val Category.Companion.prebidMobile get() = logCategory
