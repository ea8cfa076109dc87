package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Screen;
import com.lordalin.chinchon.ChinchonGame;
import com.lordalin.chinchon.interfaces.IActivityRequestHandler;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.interfaces.IGooglePlayServices;
import com.lordalin.chinchon.interfaces.IJsonParser;
import com.lordalin.chinchon.interfaces.ILanguagesManager;
import com.lordalin.chinchon.interfaces.IPlatformUtils;

import java.util.Stack;

/**
 * Simply manages navigation between screens using a stack
 */
public class ScreenManager {

	private static ScreenManager instance = null;
	private ChinchonGame mGame;
	private Stack<Screen> mScreens = new Stack<Screen>();
	public boolean resumeFromInterAd;
	
	/**
	 * Singleton
	 * @return
	 */
	public static ScreenManager getInstance(){
		if(instance == null){
			instance = new ScreenManager();
		}
		return instance;
	}
	
	/**
	 * Initializes screen manager with game object
	 * @param pGame
	 */
	public void initialize(ChinchonGame pGame){	
		mGame = pGame;
	}
	
	/**
	 * Set active screen adding to stack
	 * @param pScreen
	 */
	public void pushScreen(Screen pScreen){
		if (mGame != null){
			mScreens.push(pScreen);
			mGame.setScreen(pScreen);
			ScreenManager.getPlatformUtils().trackPageView(pScreen.getClass().getSimpleName());
		}
	}
	
	/**
	 * Pops the current screen. Change it for the one selected
	 * @param pScreen New screen to be assigned to stack
	 */
	public void changeScreen (Screen pScreen){
		if (mGame != null){
			Screen prevScreen = null;
			if (!mScreens.empty()){
				prevScreen = mScreens.pop();
			}
			mScreens.push(pScreen);
			mGame.setScreen(pScreen);
			if (prevScreen != null){
				prevScreen.dispose();
			}
			ScreenManager.getPlatformUtils().trackPageView(pScreen.getClass().getSimpleName());
		}
	}
	
	public Screen peekScreen(){
		return mScreens.peek();
	}
	
	/**
	 * Pops current screen and go back to previous one
	 */
	public void popScreen(){
		Screen prevScreen = null;
		if (!mScreens.empty()){
			prevScreen = mScreens.pop();
		}
		if (!mScreens.empty()){
			mGame.setScreen(mScreens.peek());
			ScreenManager.getPlatformUtils().trackPageView(mScreens.peek().getClass().getSimpleName());
		}
		if (prevScreen != null){
			prevScreen.dispose();
		}
	}
	
	/**
	 * Remove all screens from stack
	 */
	public void dispose(){
		while(!mScreens.empty()){
			Screen screen = mScreens.pop();
			screen.dispose();
		}
		instance = null;
	}
	
	public ChinchonGame getGame() {
		return mGame;
	}
	
	/**
	 * Returns the platform utils
	 * @return
	 */
	public static IPlatformUtils getPlatformUtils(){
		return getInstance().mGame == null ? null : getInstance().mGame.platformUtils;
	}
	
	/**
	 * Returns the language manager
	 * @return
	 */
	public static ILanguagesManager getLanguagesManager(){
		return getInstance().mGame.languagesManager;
	}
	
	/**
	 * Returns json parser
	 * @return
	 */
	public static IJsonParser getJsonParser(){
		return getInstance().mGame == null ? null : getInstance().mGame.jsonParser;
	}

	/**
	 * Returns the singleton for our facebook interface
	 * @return
	 */
	public static IFacebook getFacebook() {
		return getInstance().mGame.facebookInterface;
	}
	
	public static IGooglePlayServices getGooglePlayServices() {
		return getInstance().mGame.googlePlay;
	}
	
	public static IActivityRequestHandler getHandler(){
		return getInstance().mGame.getHandler();
	}
	
	public boolean showInterAds(){
		resumeFromInterAd = true;
		return getInstance().mGame.getHandler().showInterAds();
	}
	
	
	public void loadAds(){
		getInstance().mGame.getHandler().loadAds();
	}

	/**
	 * Returns the singleton for our bluetooth interface
	 * @return
	 */
	public static IBluetooth getBluetooth() {
		return getInstance().mGame.bluetoothInterface;
	}

	
}
