package com.lordalin.chinchon;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.desktop.DesktopLauncher;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game once per JVM on gdx's headless backend, with the desktop start's platform classes and no screen,
 * and gives every test empty preferences.
 */
public final class GdxTestSupport {

	/**
	 * Set once per JVM and read only inside the synchronized start(), so parallel callers can't
	 * build two applications.
	 */
	private static boolean started;

	private GdxTestSupport() {
	}

	/**
	 * Starts the game if needed and clears the preferences "PREFS_CHINCHON". The server host points to a closed port
	 * of this machine, so the ranking requests fail at once.
	 */
	public static synchronized void start() {
		// Gdx.app and the game's singletons are static, so the game is built only once; later
		// calls only reset the preferences.
		if (!started) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// The headless backend of gdx 1.11.0 keeps the preferences under the user's home: reach target/ from it.
			Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
			config.preferencesDirectory = home.relativize(Paths.get("target", "test-prefs").toAbsolutePath()).toString();
			// The empty listener only gives Gdx its app, files and preferences. The game is handed
			// to ScreenManager instead, so no frame ever renders a screen.
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
			ScreenManager.getInstance().initialize(DesktopLauncher.createGame());
			// What the splash screen does before anything reads a text
			ScreenManager.getLanguagesManager().init();
			started = true;
		}
		// This runs on every call, so each test starts from empty preferences even though the game
		// itself was started earlier.
		Preferences prefs = Tools.getPreferences();
		prefs.clear();
		prefs.putString("host", "http://127.0.0.1:9");
		// Preferences reach the file only on flush. Without it, the file would keep the previous
		// test's values.
		prefs.flush();
	}

	/**
	 * A 50 points match of the local profile against the CPU, with the options copied into the cache as GameplayScreen
	 * does, started by the match's own newMatch (no points, no cards, the deck loaded).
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
		// These cache flags are static and outlive the match, so every call sets both, even when
		// one is false.
		Cache.WITH_EIGHTS = withEights;
		Cache.WITH_JOKER = withJoker;
		match.newMatch();
		match.changeHandUser();
		return match;
	}

	/**
	 * Starts the game as the desktop launcher does, in a real window (under Xvfb where there is no display), for a
	 * new user whose preferences go to the given folder, and returns once the screen on top is of the given class.
	 */
	public static void startDesktop(String prefsDir, Class<?> screen) throws Exception {
		// This makes the next start a new user. delete returns false when there is no file, and
		// that result is ignored.
		new java.io.File(prefsDir, "PREFS_CHINCHON").delete();
		final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(900, 600);
		config.disableAudio(true);
		config.setPreferencesConfig(prefsDir, Files.FileType.Local);
		// Lwjgl3Application runs its loop inside the constructor and returns only on exit. So it
		// gets its own thread, which becomes the render thread.
		new Thread(() -> new Lwjgl3Application(DesktopLauncher.createGame(), config)).start();
		// 400 polls of 250 ms wait up to 100 s for Gdx.app. If it never comes, waitForScreen fails
		// on the null Gdx.app.
		for (int i = 0; i < 400 && Gdx.app == null; i++) {
			Thread.sleep(250);
		}
		waitForScreen(screen, 100);
	}

	/**
	 * Waits up to the given seconds for a screen of the class on top, and returns it (null if none came).
	 */
	public static <T> T waitForScreen(final Class<T> screen, int seconds) throws Exception {
		// Four polls per second, so 100 seconds means 400 polls. For zero or fewer seconds it
		// returns null at once.
		for (int i = 0; i < seconds * 4; i++) {
			Object top = onRenderThread(() -> ScreenManager.getInstance().peekScreen());
			if (screen.isInstance(top)) {
				return screen.cast(top);
			}
			Thread.sleep(250);
		}
		return null;
	}

	/**
	 * Runs the call on the game's render thread and returns its result.
	 */
	public static <T> T onRenderThread(Callable<T> call) throws Exception {
		// FutureTask is a Runnable, so it runs in the next frame. get throws ExecutionException if
		// the call failed and TimeoutException if no frame ran it within 10 s.
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs what the Android app's game thread was handed, as a frame of its render loop would (OpenGL doesn't render
	 * under Robolectric). Returns true.
	 */
	public static boolean runGameThread(AndroidApplication app) {
		Array<Runnable> runnables = new Array<>();
		// postRunnable locks this same array, so a runnable posted meanwhile is neither lost nor
		// run twice.
		synchronized (app.getRunnables()) {
			runnables.addAll(app.getRunnables());
			app.getRunnables().clear();
		}
		// These run outside the lock, so a runnable that posts another one doesn't block; the new
		// one waits for the next call.
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		// Always true, so it can lead an && inside an await condition and drain the queue on every
		// poll.
		return true;
	}

	/**
	 * Taps the actor (at a point of it given as fractions of its size) with the stage's own touch events, as a
	 * click of the mouse there does; twice for a double click. Call it on the render thread.
	 */
	public static void tap(Stage stage, Actor actor, float fx, float fy, int times) {
		// Stage.touchDown takes screen coordinates, so the point goes local → stage → screen. For
		// example, fx = fy = 0.5 is the centre; casting to int drops the fraction.
		Vector2 point = stage.stageToScreenCoordinates(
				actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy)));
		for (int i = 0; i < times; i++) {
			// Pointer 0 with the left button. Repeated down/up pairs within ClickListener's tap
			// interval raise its tap count, which makes the double click.
			stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
			stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
		}
	}

	/**
	 * The shown text button under the group whose text is the given one (in any case), or any shown one for null.
	 */
	public static TextButton button(Group group, String text) {
		// Depth-first in child order, and the first match wins. Hidden actors are skipped with
		// their whole subtree. The group passed in is not itself checked for visibility.
		for (Actor actor : group.getChildren()) {
			if (!actor.isVisible()) {
				continue;
			}
			if (actor instanceof TextButton
					&& (text == null || text.equalsIgnoreCase(((TextButton) actor).getText().toString()))) {
				return (TextButton) actor;
			}
			if (actor instanceof Group) {
				TextButton found = button((Group) actor, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the shown text button of the stage with the text, on the render thread; false when there is none.
	 */
	public static boolean tapButton(final Stage stage, final String text) throws Exception {
		// The search and the tap run in one posted call, so the actor tree can't change between
		// them.
		return onRenderThread(() -> {
			TextButton button = button(stage.getRoot(), text);
			if (button != null) {
				tap(stage, button, 0.5f, 0.5f, 1);
			}
			return button != null;
		});
	}
}
