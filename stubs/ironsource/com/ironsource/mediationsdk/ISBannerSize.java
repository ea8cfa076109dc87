// Stand-in for the ironSource ad SDK in demand-only mode (com.ironsource.mediationsdk): only what the ironSource adapter calls.
package com.ironsource.mediationsdk;

/** A banner's size. */
public final class ISBannerSize {
    /**
     * Unlike ironSource's sizes, these hold no width or height.
     */
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LEADERBOARD = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
