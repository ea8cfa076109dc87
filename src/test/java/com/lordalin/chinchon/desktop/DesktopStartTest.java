package com.lordalin.chinchon.desktop;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.screens.MenuScreen;

/**
 * Starts the game as the desktop launcher does, in a real window (under Xvfb where there is no display).
 */
public class DesktopStartTest {

	@Test(timeout = 120000)
	public void startLoadsTheAssetsAndReachesTheMenu() throws Exception {
		GdxTestSupport.startDesktop("target/desktop-start-prefs/", MenuScreen.class);

		// startDesktop doesn't fail when the menu never comes, so this 1 s check gives the
		// assertion.
		assertNotNull("the menu was not reached", GdxTestSupport.waitForScreen(MenuScreen.class, 1));
		// Ends the render loop on the launcher's thread, so the window closes.
		Gdx.app.exit();
	}
}
