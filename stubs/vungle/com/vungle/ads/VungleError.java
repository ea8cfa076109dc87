// Stand-in for the Vungle (Liftoff Monetize) ad SDK (com.vungle.ads): only what the Vungle adapters call.
package com.vungle.ads;

public class VungleError extends Exception {
    public enum LoggableReason {
        INVALID_APP_ID(2),
        SDK_NOT_INITIALIZED(6),
        INVALID_PLACEMENT_ID(201),
        AD_NOT_LOADED(210);

        final int code;

        LoggableReason(int code) {
            this.code = code;
        }
    }

    private final LoggableReason loggableReason;

    VungleError(LoggableReason loggableReason, String errorMessage) {
        super(errorMessage);
        this.loggableReason = loggableReason;
    }

    public int getCode() {
        return loggableReason.code;
    }

    public LoggableReason getLoggableReason() {
        return loggableReason;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
