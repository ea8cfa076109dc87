/*
 * Fixed banner sizes; adapters pass width and height on or map each size to one of their
 * network's.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class BannerSize(val width: Int, val height: Int) {
    object Phone : BannerSize(320, 50)
    object Tablet : BannerSize(728, 90)
    object Mrec : BannerSize(300, 250)
}
