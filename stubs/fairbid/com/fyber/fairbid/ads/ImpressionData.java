// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.ads;

/** What an ad of a placement was sold for and who served it. */
public interface ImpressionData {
    /**
     * No PREDICTED accuracy here, unlike FairBid's.
     */
    enum PriceAccuracy {
        UNDISCLOSED,
        PROGRAMMATIC
    }

    PlacementType getPlacementType();

    PriceAccuracy getPriceAccuracy();

    String getAdvertiserDomain();

    String getCampaignId();

    String getCountryCode();

    String getCreativeId();

    String getCurrency();

    String getDemandSource();

    int getImpressionDepth();

    String getImpressionId();

    double getNetPayout();

    String getNetworkInstanceId();

    String getRenderingSdk();

    String getRenderingSdkVersion();

    String getRequestId();

    String getVariantId();
}
