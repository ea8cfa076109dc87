/*
 * Loads one Unity banner of the requested size into a BannerView built on the activity, and
 * reports its events to the mediation listeners. load creates the view and attaches bannerListener
 * before it starts loading. view is exposed only once the banner has loaded. destroy releases the
 * SDK view and clears both references, so a later load starts fresh.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.services.banners.BannerErrorInfo
import com.unity3d.ads.services.banners.BannerView
import com.unity3d.ads.services.banners.UnityBannerSize
import java.lang.ref.WeakReference

internal class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Stays true: onBannerShown below reports onNetworkImpression together with onShowed.
     */
    override var networkImpressionAware: Boolean = true

    private var bannerView: BannerView? = null
    private val tag = "Banner"

    override fun load() {
        // Once the activity is collected no view can be built, so the load fails at once as
        // RequestFailed named no_activity.
        val activity = activityWeakReference.get() ?: run {
            XMediatorLogger.warning(Category.unity) { "$tag: onLoad without an activity" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "no_activity"))
            return
        }
        XMediatorLogger.debug(Category.unity) { "$tag: onLoad ${loadParams.placementId}" }
        // The BannerSize width and height go unchanged into UnityBannerSize, and the placement
        // comes from the load params.
        bannerView = BannerView(activity, loadParams.placementId, UnityBannerSize(bannerSize.width, bannerSize.height)).apply {
            setListener(bannerListener)
            load()
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.unity) { "$tag: onDestroy ${loadParams.placementId}" }
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Created along with the adapter, before any load runs, and shared by every view the adapter
     * builds.
     */
    private val bannerListener = object : BannerView.IListener {
        override fun onBannerLoaded(bannerView: BannerView) {
            XMediatorLogger.info(Category.unity) { "$tag: onBannerLoaded ${bannerView.placementId}" }
            // view is assigned before onLoaded is reported, so a listener that reads it then finds
            // the loaded banner.
            view = bannerView
            loadListener?.onLoaded()
        }

        override fun onBannerShown(bannerView: BannerView) {
            XMediatorLogger.debug(Category.unity) { "$tag: onBannerShown ${bannerView.placementId}" }
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onBannerClick(bannerView: BannerView) {
            XMediatorLogger.debug(Category.unity) { "$tag: onBannerClick ${bannerView.placementId}" }
            showListener?.onClicked()
        }

        override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
            XMediatorLogger.warning(Category.unity) { "$tag: onBannerFailedToLoad ${errorInfo.errorCode} -> ${errorInfo.errorMessage}" }
            // The enum name of the SDK error code becomes errorName, and the SDK message becomes
            // the reason.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = errorInfo.errorCode.name, reason = errorInfo.errorMessage)
            )
        }
    }
}
