// Stand-in for the InMobi ad SDK (com.inmobi): only what the InMobi adapter calls.
package com.inmobi.ads;

/** What InMobi tells about a loaded ad. */
public final class AdMetaInfo {
    AdMetaInfo() {
    }
}
