package com.lordalin.chinchon;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.lordalin.chinchon.desktop.DesktopLauncher;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the game once per JVM on gdx's headless backend, with the desktop start's platform classes and no screen,
 * and gives every test empty preferences.
 */
public final class GdxTestSupport {

	private static boolean started;

	private GdxTestSupport() {
	}

	/**
	 * Starts the game if needed and clears the preferences "PREFS_CHINCHON". The server host points to a closed port
	 * of this machine, so the ranking requests fail at once.
	 */
	public static synchronized void start() {
		if (!started) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// The headless backend of gdx 1.11.0 keeps the preferences under the user's home: reach target/ from it.
			Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
			config.preferencesDirectory = home.relativize(Paths.get("target", "test-prefs").toAbsolutePath()).toString();
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
			ScreenManager.getInstance().initialize(DesktopLauncher.createGame());
			// What the splash screen does before anything reads a text
			ScreenManager.getLanguagesManager().init();
			started = true;
		}
		Preferences prefs = Tools.getPreferences();
		prefs.clear();
		prefs.putString("host", "http://127.0.0.1:9");
		prefs.flush();
	}

	/**
	 * A 50 points match of the local profile against the CPU, with the options copied into the cache and the deck
	 * loaded, as GameplayScreen sets it up.
	 */
	public static Match newMatch(Mode mode, boolean withEights, boolean withJoker) {
		Tools.createNewProfile();
		User user = new User();
		user.profile = Profile.getProfile();
		Match match = new Match();
		match.mode = mode;
		match.iAmHost = true;
		match.user = user;
		match.opponent = CPU.getInstance();
		match.withEights = withEights;
		match.withJoker = withJoker;
		match.totalPoints = 50;
		Cache.WITH_EIGHTS = withEights;
		Cache.WITH_JOKER = withJoker;
		Deck.getInstance().loadDeck();
		match.changeHandUser();
		return match;
	}
}
