// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads;

public class UnityAdsLoadOptions {
    String objectId;

    /** Keeps this load's ad apart from other loads of the same placement. */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
