// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads.banner;

public final class BannerError {
    private final String message;

    public BannerError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BannerError(" + message + ")";
    }
}
