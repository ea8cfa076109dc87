// Stand-in for the FairBid ad SDK (com.fyber.FairBid, com.fyber.fairbid): only what the FairBid adapters call.
package com.fyber.fairbid.internal;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import java.util.UUID;

/** The ad an auction of a placement gave, with what it was sold for. */
public final class Fill implements ImpressionData {
    private final PlacementType placementType;
    private final String requestId;
    private final String creativeId;
    private final String impressionId;
    private final double netPayout;
    private final String demandSource;

    Fill(PlacementType placementType, String requestId, String creativeId, double netPayout, String demandSource) {
        this.placementType = placementType;
        this.requestId = requestId;
        this.creativeId = creativeId;
        this.impressionId = UUID.randomUUID().toString();
        this.netPayout = netPayout;
        this.demandSource = demandSource;
    }

    /** What a show without an ad reports: nothing sold. */
    public static Fill none(PlacementType placementType) {
        return new Fill(placementType, "", null, 0.0, null);
    }

    @Override
    public PlacementType getPlacementType() {
        return placementType;
    }

    @Override
    public PriceAccuracy getPriceAccuracy() {
        return netPayout > 0 ? PriceAccuracy.PROGRAMMATIC : PriceAccuracy.UNDISCLOSED;
    }

    @Override
    public String getAdvertiserDomain() {
        return null;
    }

    @Override
    public String getCampaignId() {
        return null;
    }

    @Override
    public String getCountryCode() {
        // Always null in this stub; FairBid reports the user's country code here.
        return null;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCurrency() {
        return "USD";
    }

    @Override
    public String getDemandSource() {
        return demandSource;
    }

    @Override
    public int getImpressionDepth() {
        // Always 1 in this stub; in FairBid the depth counts the impressions of the placement type
        // so far in the session.
        return 1;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }

    @Override
    public double getNetPayout() {
        return netPayout;
    }

    @Override
    public String getNetworkInstanceId() {
        return null;
    }

    @Override
    public String getRenderingSdk() {
        return demandSource;
    }

    @Override
    public String getRenderingSdkVersion() {
        return null;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getVariantId() {
        return null;
    }

    @Override
    public String toString() {
        return "Fill(" + placementType + ", requestId=" + requestId + ", netPayout=" + netPayout + ")";
    }
}
