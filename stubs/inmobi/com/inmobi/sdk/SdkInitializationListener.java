// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** Null when the SDK is ready. */
    void onInitializationComplete(Error error);
}
