/*
 * Declares what the game asks of its host for banner and interstitial ads, including ad height and
 * ad removal, and for a like button's visibility and transparency.
 */
package com.lordalin.chinchon.interfaces;

public interface IActivityRequestHandler {

    public void loadAds();
    public void showAds(boolean show);
    public int getAdHeight();

    public void loadInterstitial();
    public boolean showInterAds();

    public void showLikeButton();
    public void hideLikeButton();
    public void alphaLikeButton(float alpha);
    public void removeAds();
}
