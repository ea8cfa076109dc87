// Stand-in for the Mintegral ad SDK (com.mbridge.msdk): only what the Mintegral adapters call.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
