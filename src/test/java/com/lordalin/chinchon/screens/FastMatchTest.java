package com.lordalin.chinchon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * A fast match against the CPU from the desktop start, played with the stage's own touch events: the player takes
 * from the deck and double clicks away the lowest card, so the CPU cuts the rounds and wins the match; then a
 * rematch the player starts.
 */
public class FastMatchTest {

	/**
	 * Kept in fields so the lambdas run on the render thread can read them after they are set.
	 */
	private GameplayScreen screen;
	private Match match;

	@Test(timeout = 600000)
	public void fastMatchIsPlayedToItsEndAndTheRematchGoesOn() throws Exception {
		GdxTestSupport.startDesktop("target/fast-match-prefs/", MenuScreen.class);
		GdxTestSupport.onRenderThread(() -> {
			// Options of the profile: no eights and nines, no joker, colado
			Preferences prefs = Tools.getPreferences();
			prefs.putBoolean("prefs_eights", false);
			prefs.putBoolean("prefs_joker", false);
			prefs.flush();
			Stage menu = ((MenuScreen) ScreenManager.getInstance().peekScreen()).stage;
			tap(menu, GdxTestSupport.button(menu.getRoot(), Tools.getString("play")));
			return null;
		});
		// Once the buttons of the play group have slid in
		for (int i = 0; i < 40 && GdxTestSupport.onRenderThread(() -> exhibitionButton().getParent().hasActions()); i++) {
			Thread.sleep(250);
		}
		GdxTestSupport.onRenderThread(() -> {
			tap(exhibitionButton().getStage(), exhibitionButton());
			return null;
		});
		screen = GdxTestSupport.waitForScreen(GameplayScreen.class, 20);
		assertNotNull(screen);
		Field field = GameplayScreen.class.getDeclaredField("mMatch");
		field.setAccessible(true);
		match = (Match) field.get(screen);

		assertFalse(match.withEights || match.withJoker);
		// Without eights and nines there are 40 cards. Two hands of 7 (14) and the turned-up
		// discard leave 40 - 14 - 1 = 25 in the deck.
		assertEquals(40 - 14 - 1, (int) GdxTestSupport.onRenderThread(() -> Deck.getInstance().cards.size()));
		// The chat button answers the click: nothing of the hidden chat lies over it
		assertTrue("the chat button is covered", GdxTestSupport.onRenderThread(() -> {
			Actor chat = screen.stage.getRoot().findActor("button_chat_icon");
			Vector2 center = chat.localToStageCoordinates(new Vector2(chat.getWidth() / 2, chat.getHeight() / 2));
			Actor hit = screen.stage.hit(center.x, center.y, true);
			return hit != null && hit.isDescendantOf(chat);
		}));

		// Rounds until the end of the match; the colado time after each cut of the CPU runs out by itself
		String rematch = Tools.getString("rematch").toUpperCase();
		// An OK button means a round has ended. The rematch button appears only when the match is
		// over.
		while (GdxTestSupport.onRenderThread(() -> hudButton(rematch)) == null) {
			if (GdxTestSupport.onRenderThread(() -> hudButton(Tools.getString("ok").toUpperCase())) != null) {
				// Between rounds neither player may have reached the 50-point limit yet.
				assertTrue(match.user.totalPoints < 50 && match.opponent.totalPoints < 50);
				GdxTestSupport.onRenderThread(() -> tapHud(Tools.getString("ok").toUpperCase()));
			} else {
				playTurn();
			}
			Thread.sleep(300);
		}
		assertTrue(match.user.totalPoints >= 50 || match.opponent.totalPoints >= 50);

		// A rematch in which the player has the hand: the CPU answers the player's first discard
		match.handUser = match.opponent;
		GdxTestSupport.onRenderThread(() -> tapHud(rematch));
		// Gives the rematch time to deal before the points and hands are read.
		Thread.sleep(2000);
		assertEquals(0, match.user.totalPoints + match.opponent.totalPoints);
		// The player first has 7 cards and takes one, then has 8 and discards one. That discard
		// hands the turn to the CPU.
		while (match.user.cards.size() == 7) {
			playTurn();
			Thread.sleep(300);
		}
		while (match.user.cards.size() == 8) {
			playTurn();
			Thread.sleep(300);
		}
		// Waits at most 40 × 250 ms = 10 s for the CPU to play back.
		for (int i = 0; i < 40 && !match.isUserTurn(); i++) {
			Thread.sleep(250);
		}
		assertTrue("the CPU did not play", match.isUserTurn() && match.opponentFirstDiscard);
		Gdx.app.exit();
	}

	/**
	 * On the player's turn, with the table ready: takes from the deck, or double clicks away the lowest card.
	 */
	private void playTurn() throws Exception {
		GdxTestSupport.onRenderThread(() -> {
			Actor deck = screen.stage.getRoot().findActor("deck");
			// Does nothing when it is not the player's turn, the deck can't be tapped or a modal
			// is up. This lets the loops call it at any moment.
			if (!match.isUserTurn() || !deck.isVisible() || deck.getTouchable() != Touchable.enabled
					|| hudButton(null) != null) {
				return null;
			}
			// With 7 cards the player must take; with 8 cards the player must discard.
			if (match.user.cards.size() == 7) {
				tap(screen.stage, deck);
			} else {
				Card lowest = match.user.cards.get(0);
				for (Card card : match.user.cards) {
					// Strict "<" keeps the first card found among cards of equal rank.
					if (card.getRank().getValue() < lowest.getRank().getValue()) {
						lowest = card;
					}
				}
				Image image = screen.stage.getRoot().findActor(lowest.toString());
				if (image.isTouchable()) {
					GdxTestSupport.tap(screen.stage, image, 0.3f, 0.5f, 2);
				}
			}
			return null;
		});
		// Gives the move time to play out before the next check.
		Thread.sleep(1500);
	}

	private static Actor exhibitionButton() {
		return ((MenuScreen) ScreenManager.getInstance().peekScreen()).stage.getRoot().findActor("button_exhibition");
	}

	private static void tap(Stage stage, Actor actor) {
		GdxTestSupport.tap(stage, actor, 0.5f, 0.5f, 1);
	}

	/**
	 * Returns null so it can be the whole body of a render-thread callable.
	 */
	private static Object tapHud(String text) {
		TextButton button = hudButton(text);
		tap(button.getStage(), button);
		return null;
	}

	/**
	 * The shown button of the modals (on the stage in front) with the text, or any shown one for null. Call it on
	 * the render thread.
	 */
	private static TextButton hudButton(String text) {
		// The input processor must be an InputMultiplexer whose first processor is the hud Stage;
		// otherwise the casts throw.
		Stage hud = (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(0);
		return GdxTestSupport.button(hud.getRoot(), text);
	}
}
