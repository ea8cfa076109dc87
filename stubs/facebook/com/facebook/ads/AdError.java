// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

public class AdError {
    public static final int INVALID_PLACEMENT = 100;
    public static final int INVALID_BID = 101;
    public static final int NOT_LOADED = 200;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Why an ad of the placement can't be loaded with the bid, null when it can. */
    static AdError check(String placementId, String bid) {
        if (placementId == null || !placementId.matches("[0-9]+_[0-9]+")) {
            return new AdError(INVALID_PLACEMENT, "Placement ids are APPID_NUMBER, not " + placementId);
        }
        if (bid != null && bid.trim().isEmpty()) {
            return new AdError(INVALID_BID, "Empty bid payload");
        }
        return null;
    }
}
