// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode {
        REQUEST_INVALID,
        INTERNAL_ERROR,
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** Why an ad of the placement can't be requested now, null when it can. */
    static InMobiAdRequestStatus check(long placementId) {
        if (!com.inmobi.sdk.InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR, "InMobiSdk was not initialised");
        }
        if (placementId <= 0) {
            return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId);
        }
        return null;
    }
}
