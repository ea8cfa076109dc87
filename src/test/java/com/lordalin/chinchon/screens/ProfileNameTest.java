package com.lordalin.chinchon.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.utils.ScreenManager;

import org.junit.Test;

/**
 * The name typed in the profile, taken when the player leaves the profile with the back button: refused when it
 * is empty, of four letters or fewer, has a digit or a word of Tools.INSULTS anywhere in it; cut to the field's
 * length.
 */
public class ProfileNameTest {

	@Test(timeout = 180000)
	public void profileTakesOnlyTheNamesItsChecksAllow() throws Exception {
		GdxTestSupport.startDesktop("target/profile-name-prefs/", MenuScreen.class);
		// Every refused name must leave this first name in place.
		String first = GdxTestSupport.onRenderThread(() -> Profile.getProfile().name);

		assertEquals(first, typeName(""));
		// Four letters is still too short.
		assertEquals(first, typeName("Pepe"));
		assertEquals(first, typeName("Marcelo7"));
		assertEquals(first, typeName("Idiotazo"));
		assertEquals(first, typeName("Mi chat"));
		assertEquals("Marcelo", typeName("Marcelo"));
		// 26 letters are cut to the first 22.
		assertEquals("Abcdefghijklmnopqrstuv", typeName("Abcdefghijklmnopqrstuvwxyz"));
		Gdx.app.exit();
	}

	/**
	 * Opens the profile from the menu, types the name, goes back, and returns the name of the saved profile.
	 */
	private static String typeName(final String name) throws Exception {
		GdxTestSupport.onRenderThread(() -> {
			Stage menu = ((MenuScreen) ScreenManager.getInstance().peekScreen()).stage;
			// From this menu, the play button leads to the profile.
			GdxTestSupport.tap(menu, menu.getRoot().findActor("button_play"), 0.5f, 0.5f, 1);
			return null;
		});
		ProfileScreen profile = GdxTestSupport.waitForScreen(ProfileScreen.class, 10);
		GdxTestSupport.onRenderThread(() -> {
			((TextField) profile.stage.getRoot().findActor("name")).setText(name);
			GdxTestSupport.tap(profile.stage, profile.stage.getRoot().findActor("back_button"), 0.5f, 0.5f, 1);
			return null;
		});
		GdxTestSupport.waitForScreen(MenuScreen.class, 10);
		return GdxTestSupport.onRenderThread(() -> Profile.getProfile().name);
	}
}
