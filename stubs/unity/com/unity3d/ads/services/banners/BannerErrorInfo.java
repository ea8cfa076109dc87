// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads.services.banners;

public class BannerErrorInfo {
    public enum BannerErrorCode {
        NOT_INITIALIZED,
        INVALID_ARGUMENT
    }

    public final BannerErrorCode errorCode;
    public final String errorMessage;

    BannerErrorInfo(BannerErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
