// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    public enum RefreshMode {
        AUTO,
        OFF
    }

    private ViewGroup container;
    /**
     * Size and refresh mode are stored but never read, unlike in FairBid.
     */
    private RefreshMode refreshMode = RefreshMode.AUTO;
    private BannerSize size = BannerSize.SMART;

    public BannerOptions placeInContainer(ViewGroup viewGroup) {
        container = viewGroup;
        return this;
    }

    public BannerOptions setRefreshMode(RefreshMode mode) {
        refreshMode = mode;
        return this;
    }

    public BannerOptions withSize(BannerSize bannerSize) {
        size = bannerSize;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
