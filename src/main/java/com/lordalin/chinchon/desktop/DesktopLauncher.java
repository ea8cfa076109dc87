/*
 * Starts the game in a 1200 by 800 LWJGL3 window titled "Chinchón", passing the desktop
 * implementations of every platform service to the game.
 */
package com.lordalin.chinchon.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lordalin.chinchon.ChinchonGame;
import com.lordalin.chinchon.enums.Provider;
import com.lordalin.chinchon.utils.AndroidJsonParser;
import com.lordalin.chinchon.utils.LanguagesManager;

public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Chinchón");
		config.setWindowedMode(1200, 800);
		new Lwjgl3Application(createGame(), config);
	}

	/**
	 * Public and static, so the game can be built without opening a window; each call makes new
	 * instances of all services.
	 */
	public static ChinchonGame createGame() {
		return new ChinchonGame(Provider.DESKTOP, new DesktopRequestHandler(), new DesktopPlatformUtils(),
				new LanguagesManager(), new AndroidJsonParser(), new DesktopFacebook(),
				new DesktopGooglePlayServices(), new DesktopBluetooth());
	}
}
