// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): only what the Pangle adapters call.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
    final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) {
        this.size = size;
    }
}
