// Stand-in for the Meta Audience Network ad SDK (com.facebook.ads): only what the Facebook adapters call.
package com.facebook.ads;

import android.content.Context;
import java.util.UUID;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    /** A token for a bidding server to bid for this device with. */
    public static String getBidderToken(Context context) {
        return context.getPackageName() + ":" + UUID.randomUUID();
    }
}
