/*
 * Builds a log message that names the banner's adapter when it is not a BannerAdapter or has no
 * bannerView.
 */
package com.drabenex.xmediator.core.api

internal class BannerProcessWaterfallLoadBannerViewClosure1x1(
    private val banner: Banner
) : () -> String {
    override fun invoke(): String = "Adapter: ${banner.adapter}  is not a BannerAdapter, or its bannerView is null"
}
