/*
 * Gives Category a fyber extension that always returns one shared Category instance.
 */
package com.drabenex.xmediator.mediation.fyber.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FYBER")
internal val Category.Companion.fyber get() = logCategory
