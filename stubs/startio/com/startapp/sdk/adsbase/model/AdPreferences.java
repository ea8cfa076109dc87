// Stand-in for the Start.io ad SDK (com.startapp.sdk): only what the Start.io banner adapter calls.
package com.startapp.sdk.adsbase.model;

public class AdPreferences {
    private String adTag;
    private Double minCpm;

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    /** The lowest price per thousand impressions the app takes; ads paying less are not served. */
    public void setMinCpm(Double minCpm) {
        this.minCpm = minCpm;
    }

    public Double getMinCpm() {
        return minCpm;
    }
}
