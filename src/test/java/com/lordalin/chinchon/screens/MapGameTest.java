package com.lordalin.chinchon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * A map game saved in the middle (Abandonar, then Guardar), from the desktop start: the map offers to go on with it,
 * the game comes back dealt once with the same cards and points; a multiplayer deal leaves the saved game alone; an
 * unreadable saved game gives a new game.
 */
public class MapGameTest {

	@Test(timeout = 180000)
	public void savedMapGameGoesOnWithItsCardsAndPoints() throws Exception {
		GdxTestSupport.startDesktop("target/map-game-prefs/", MenuScreen.class);
		MapScreen map = openMap();
		tapWhenShown(map.stage, Tools.getString("play"));
		tapWhenShown(map.stage, Tools.getString("start"));
		GameplayScreen game = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		Match match = dealt(game);
		// Compared as sets, so a reload that orders the hand differently still matches.
		Set<String> user = new HashSet<String>(match.user.getStringCards());
		Set<String> cpu = new HashSet<String>(match.opponent.getStringCards());
		String discard = match.discardCard.toString();
		int deck = GdxTestSupport.onRenderThread(() -> {
			// Points no deal would give, so finding them again proves they came from the saved
			// game.
			match.user.totalPoints = 12;
			match.opponent.totalPoints = 30;
			return Deck.getInstance().cards.size();
		});
		tapWhenShown(game.stage, Tools.getString("abandon"));
		tapWhenShown(game.stage, Tools.getString("save"));
		assertNotNull(GdxTestSupport.waitForScreen(MapScreen.class, 10));

		// A multiplayer deal must not hand out the saved game's cards.
		assertNotEquals(user, new HashSet<String>(GdxTestSupport.onRenderThread(() -> {
			Match online = new Match();
			online.mode = Mode.MULTIPLAYER;
			online.user = new User();
			online.opponent = CPU.getInstance();
			Deck.getInstance().dealCards(online);
			return online.user.getStringCards();
		})));

		// With a saved game, this goes straight to the game. Unlike a new game, no start tap is
		// needed.
		tapWhenShown(map.stage, Tools.getString("restart_match"));
		game = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		Match again = dealt(game);
		assertEquals(user, new HashSet<String>(again.user.getStringCards()));
		assertEquals(cpu, new HashSet<String>(again.opponent.getStringCards()));
		assertEquals(discard, again.discardCard.toString());
		assertEquals(12, again.user.totalPoints);
		assertEquals(30, again.opponent.totalPoints);
		// Same deck size as when saved, so the cards were dealt only once.
		assertEquals(deck, (int) GdxTestSupport.onRenderThread(() -> Deck.getInstance().cards.size()));
		// Nothing saved is left once the game has been taken up.
		assertNull(GdxTestSupport.onRenderThread(() -> GameState.obtain()));

		// An unreadable saved game: the level's challenge, then a new game
		tapWhenShown(game.stage, Tools.getString("abandon"));
		tapWhenShown(game.stage, Tools.getString("save"));
		assertNotNull(GdxTestSupport.waitForScreen(MapScreen.class, 10));
		GdxTestSupport.onRenderThread(() -> {
			Preferences prefs = Tools.getPreferences();
			// Cut-off JSON that can't be parsed.
			prefs.putString("prefs_saved_game", "{\"cardsUser\":");
			prefs.flush();
			return null;
		});
		tapWhenShown(map.stage, Tools.getString("restart_match"));
		tapWhenShown(map.stage, Tools.getString("start"));
		game = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		// A fresh deal of 7 cards, not the saved hand.
		assertEquals(7, dealt(game).user.cards.size());
		Gdx.app.exit();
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

	/**
	 * Taps the button with the text once it is shown (a modal's buttons come with the modal).
	 */
	private static void tapWhenShown(Stage stage, String text) throws Exception {
		boolean tapped = false;
		// Tries for at most 40 × 250 ms = 10 s.
		for (int i = 0; i < 40 && !(tapped = GdxTestSupport.tapButton(stage, text)); i++) {
			Thread.sleep(250);
		}
		assertTrue(text, tapped);
	}

	/**
	 * The game's match once its cards are dealt.
	 */
	private static Match dealt(GameplayScreen game) throws Exception {
		Field field = GameplayScreen.class.getDeclaredField("mMatch");
		field.setAccessible(true);
		Match match = (Match) field.get(game);
		// Waits at most 10 s for the discard card. If it never appears, the match is returned
		// anyway and the caller's asserts fail.
		for (int i = 0; i < 40 && GdxTestSupport.onRenderThread(() -> match.discardCard == null); i++) {
			Thread.sleep(250);
		}
		return match;
	}
}
