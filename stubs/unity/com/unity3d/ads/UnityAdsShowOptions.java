// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads;

public class UnityAdsShowOptions {
    String objectId;

    /** Shows the ad of the load that had the same object id. */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
