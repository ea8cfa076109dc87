package com.lordalin.chinchon.desktop;

import com.lordalin.chinchon.interfaces.IGooglePlayServices;

/**
 * Google sign-in has no service on desktop
 */
public class DesktopGooglePlayServices implements IGooglePlayServices {

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void start() {
	}
}
