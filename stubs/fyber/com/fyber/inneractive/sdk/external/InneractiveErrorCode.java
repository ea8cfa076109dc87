// Stand-in for the Fyber Marketplace ad SDK (com.fyber.inneractive.sdk.external): only what the Fyber adapter calls.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    SDK_NOT_INITIALIZED,
    INVALID_INPUT
}
