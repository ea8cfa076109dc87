// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import java.util.UUID;

public final class BidManager {
    private BidManager() {
    }

    /** A token for a bidding server to bid for this device with. */
    public static String getBuyerUid(Context context) {
        // Unlike Mintegral's SDK token, this is only the package name and a random id.
        return context == null ? null : context.getPackageName() + ":" + UUID.randomUUID();
    }
}
