/*
 * Holds the platform services that the launcher hands in and starts the game on the splash screen.
 * The constructor only stores them. When LibGDX calls create once the application is up, it
 * publishes the provider, initializes the platform utilities and the screen manager, and then
 * pushes the first screen.
 */
package com.lordalin.chinchon;

import com.badlogic.gdx.Game;
import com.lordalin.chinchon.enums.Provider;
import com.lordalin.chinchon.interfaces.IActivityRequestHandler;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.interfaces.IGooglePlayServices;
import com.lordalin.chinchon.interfaces.IJsonParser;
import com.lordalin.chinchon.interfaces.ILanguagesManager;
import com.lordalin.chinchon.interfaces.IPlatformUtils;
import com.lordalin.chinchon.screens.SplashScreen;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.ScreenManager;

public class ChinchonGame extends Game {

	public IPlatformUtils platformUtils;
	public ILanguagesManager languagesManager;
	public IJsonParser jsonParser;
	public IFacebook facebookInterface;
	public IGooglePlayServices googlePlay;
	public IBluetooth bluetoothInterface;

	private IActivityRequestHandler mHandler;
	private Provider mProvider;

	public ChinchonGame(Provider pProvider, IActivityRequestHandler pHandler, IPlatformUtils pPlatformUtils,
			ILanguagesManager pLanguagesManager, IJsonParser pJsonParser, IFacebook pFacebook,
			IGooglePlayServices pGooglePlay, IBluetooth pBluetooth) {
		mProvider = pProvider;
		mHandler = pHandler;
		platformUtils = pPlatformUtils;
		languagesManager = pLanguagesManager;
		jsonParser = pJsonParser;
		facebookInterface = pFacebook;
		googlePlay = pGooglePlay;
		bluetoothInterface = pBluetooth;
	}

	@Override
	public void create() {
		// Set before anything else runs, so utilities and screens read the launcher's provider
		// from Configuration from the start.
		Configuration.provider = mProvider;
		platformUtils.init();
		// The manager has to know the game before any screen can be pushed.
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().pushScreen(new SplashScreen());
	}

	public IActivityRequestHandler getHandler() {
		return mHandler;
	}
}
