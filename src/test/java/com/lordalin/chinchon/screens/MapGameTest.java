package com.lordalin.chinchon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A map game saved in the middle, from the desktop start: the map offers to go on with it, the game comes back
 * with the same cards and points, is saved again on leaving; an unreadable saved game gives a new game.
 */
public class MapGameTest {

	private static final ArrayList<String> USER = new ArrayList<String>(Arrays.asList("ONE_CUPS", "TWO_CUPS",
			"THREE_CUPS", "FOUR_GOLDS", "FOUR_CLUBS", "NINE_SWORDS", "TWELVE_CLUBS"));
	private static final ArrayList<String> CPU = new ArrayList<String>(Arrays.asList("FIVE_GOLDS", "SIX_GOLDS",
			"ELEVEN_CUPS", "TWO_SWORDS", "TEN_CLUBS", "EIGHT_CUPS", "ONE_SWORDS"));

	@Test(timeout = 180000)
	public void savedMapGameGoesOnWithItsCardsAndPoints() throws Exception {
		GdxTestSupport.startDesktop("target/map-game-prefs/", MenuScreen.class);
		save(saved().toJson());
		MapScreen map = openMap();
		assertTrue(GdxTestSupport.tapButton(map.stage, Tools.getString("restart_match")));

		GameplayScreen game = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		assertNotNull(game);
		Match match = match(game);
		assertEquals(new HashSet<String>(USER), new HashSet<String>(match.user.getStringCards()));
		assertEquals(new HashSet<String>(CPU), new HashSet<String>(match.opponent.getStringCards()));
		assertEquals("SEVEN_GOLDS", match.discardCard.toString());
		assertEquals(12, match.user.totalPoints);
		assertEquals(30, match.opponent.totalPoints);
		assertNull(GdxTestSupport.onRenderThread(() -> GameState.obtain()));

		// Leaving it saves it again
		assertTrue(GdxTestSupport.tapButton(game.stage, Tools.getString("abandon")));
		Thread.sleep(500);
		assertTrue(GdxTestSupport.tapButton(game.stage, Tools.getString("save")));
		assertNotNull(GdxTestSupport.waitForScreen(MapScreen.class, 10));
		GameState again = GdxTestSupport.onRenderThread(() -> GameState.obtain());
		assertEquals(new HashSet<String>(USER), new HashSet<String>(again.cardsUser));
		assertEquals(12, again.totalPointsUser);
		assertEquals(30, again.totalPointsOpponent);

		// An unreadable saved game: the level's challenge, then a new game
		save("{\"cardsUser\":");
		assertTrue(GdxTestSupport.tapButton(map.stage, Tools.getString("restart_match")));
		Thread.sleep(500);
		assertTrue(GdxTestSupport.tapButton(map.stage, Tools.getString("start")));
		game = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		assertNotNull(game);
		assertEquals(7, match(game).user.cards.size());
		assertNotNull(match(game).discardCard);
		Gdx.app.exit();
	}

	/**
	 * A game of level 1 as GameplayScreen.doSaveGame saves it.
	 */
	private static GameState saved() {
		GameState state = new GameState();
		state.cardsUser = USER;
		state.cardsOpponent = CPU;
		state.discardCard = "SEVEN_GOLDS";
		state.mapIcon = "EMPTY";
		state.mapIconRandom = "EMPTY";
		state.level = 1;
		state.totalPoints = 50;
		state.totalPointsUser = 12;
		state.totalPointsOpponent = 30;
		state.withColado = true;
		state.withEights = true;
		state.withJoker = true;
		return state;
	}

	private static void save(final String json) throws Exception {
		GdxTestSupport.onRenderThread(() -> {
			Preferences prefs = Tools.getPreferences();
			prefs.putString("prefs_saved_game", json);
			prefs.flush();
			return null;
		});
	}

	/**
	 * Menu -> Play -> Map.
	 */
	private static MapScreen openMap() throws Exception {
		MenuScreen menu = GdxTestSupport.waitForScreen(MenuScreen.class, 1);
		assertTrue(GdxTestSupport.tapButton(menu.stage, Tools.getString("play")));
		// Once the buttons of the play group have slid in
		for (int i = 0; i < 40 && GdxTestSupport.onRenderThread(
				() -> GdxTestSupport.button(menu.stage.getRoot(), Tools.getString("map")).getParent().hasActions()); i++) {
			Thread.sleep(250);
		}
		assertTrue(GdxTestSupport.tapButton(menu.stage, Tools.getString("map")));
		return GdxTestSupport.waitForScreen(MapScreen.class, 10);
	}

	private static Match match(GameplayScreen game) throws Exception {
		Field field = GameplayScreen.class.getDeclaredField("mMatch");
		field.setAccessible(true);
		return (Match) field.get(game);
	}
}
