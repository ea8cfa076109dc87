// Stand-in for the ironSource ad SDK in demand-only mode (com.ironsource.mediationsdk): only what the ironSource adapter calls.
package com.ironsource.mediationsdk;

/** A banner's size in dp. */
public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LEADERBOARD = new ISBannerSize(728, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    private final int width;
    private final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
