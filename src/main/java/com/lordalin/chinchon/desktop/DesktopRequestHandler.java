/*
 * Answers the game's ad and like-button requests on desktop by doing nothing, reporting no banner
 * height and no interstitial shown.
 */
package com.lordalin.chinchon.desktop;

import com.lordalin.chinchon.interfaces.IActivityRequestHandler;

/**
 * No ad service on desktop: banners and interstitials are never shown
 */
public class DesktopRequestHandler implements IActivityRequestHandler {

	@Override
	public void loadAds() {
	}

	@Override
	public void showAds(boolean show) {
	}

	@Override
	public int getAdHeight() {
		// A zero height, as no banner is ever shown here.
		return 0;
	}

	@Override
	public void loadInterstitial() {
	}

	@Override
	public boolean showInterAds() {
		// False tells the caller that no interstitial was shown.
		return false;
	}

	@Override
	public void showLikeButton() {
	}

	@Override
	public void hideLikeButton() {
	}

	@Override
	public void alphaLikeButton(float alpha) {
	}

	@Override
	public void removeAds() {
	}
}
