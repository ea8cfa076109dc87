package com.lordalin.chinchon.desktop;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lordalin.chinchon.screens.MenuScreen;
import com.lordalin.chinchon.utils.ScreenManager;

/**
 * Starts the game as the desktop launcher does, in a real window (under Xvfb where there is no display).
 */
public class DesktopStartTest {

	@Test(timeout = 120000)
	public void startLoadsTheAssetsAndReachesTheMenu() throws Exception {
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(900, 600);
		config.disableAudio(true);
		config.setPreferencesConfig("target/desktop-start-prefs/", Files.FileType.Local);
		Thread loop = new Thread(new Runnable() {
			@Override
			public void run() {
				new Lwjgl3Application(DesktopLauncher.createGame(), config);
			}
		});
		loop.start();

		final CountDownLatch menuReached = new CountDownLatch(1);
		for (int i = 0; i < 400 && menuReached.getCount() > 0; i++) {
			Thread.sleep(250);
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (ScreenManager.getInstance().peekScreen() instanceof MenuScreen) {
							menuReached.countDown();
						}
					}
				});
			}
		}
		assertTrue("the menu was not reached", menuReached.await(1, TimeUnit.SECONDS));
		Gdx.app.exit();
		loop.join(20000);
	}
}
