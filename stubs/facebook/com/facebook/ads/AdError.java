// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

public class AdError {
    public static final int INVALID_PLACEMENT = 100;
    public static final int INVALID_BID = 101;
    public static final int NOT_LOADED = 200;

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Why an ad of the placement can't be loaded with the bid, null when it can. */
    static AdError check(String placementId, String bid) {
        if (placementId == null || !placementId.matches("[0-9]+_[0-9]+")) {
            return new AdError(INVALID_PLACEMENT);
        }
        if (bid != null && bid.trim().isEmpty()) {
            return new AdError(INVALID_BID);
        }
        return null;
    }
}
