package com.lordalin.chinchon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.utils.Tools;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class SavedGameTest {

	@Before
	public void setUp() {
		GdxTestSupport.start();
	}

	@Test
	public void savedGameComesBackFromThePreferencesAndItsHandsFromTheDeal() {
		GameState saved = save(GdxTestSupport.newMatch(Mode.SINGLEPLAYER, true, true));

		GameState restored = GameState.obtain();
		assertEquals(saved.cardsUser, restored.cardsUser);
		assertEquals(saved.cardsOpponent, restored.cardsOpponent);
		assertEquals(saved.discardCard, restored.discardCard);
		assertEquals(12, restored.totalPointsUser);
		assertEquals(34, restored.totalPointsOpponent);
		assertTrue(restored.withEights && restored.withJoker && !restored.withColado);

		Match match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, restored.withEights, restored.withJoker);
		Deck.getInstance().dealCards(match);
		assertEquals(saved.cardsUser, match.user.getStringCards());
		assertEquals(saved.cardsOpponent, match.opponent.getStringCards());
		assertEquals(49 - 14, Deck.getInstance().cards.size());
		for (Card card : Deck.getInstance().cards) {
			assertFalse(card.toString(), match.user.cards.contains(card) || match.opponent.cards.contains(card));
		}
	}

	@Test
	public void noSavedGameWhenNoneOrAnUnreadableOneIsSaved() {
		assertNull(GameState.obtain());

		Preferences prefs = Tools.getPreferences();
		prefs.putString("prefs_saved_game", "{\"cardsUser\":");
		prefs.flush();
		assertNull(GameState.obtain());
	}

	@Test
	public void savedGameIsNotDealtInAMultiplayerMatch() {
		GameState saved = save(GdxTestSupport.newMatch(Mode.SINGLEPLAYER, true, true));

		Match match = GdxTestSupport.newMatch(Mode.MULTIPLAYER, true, true);
		Deck.getInstance().dealCards(match);
		assertNotEquals(saved.cardsUser, match.user.getStringCards());
	}

	/**
	 * Deals the match and saves it as GameplayScreen.doSaveGame does.
	 */
	private static GameState save(Match match) {
		Deck.getInstance().dealCards(match);
		match.discardCard = Deck.getInstance().getRandomCard();
		match.user.totalPoints = 12;
		match.opponent.totalPoints = 34;

		GameState gameState = new GameState();
		gameState.cardsUser = match.user.getStringCards();
		gameState.cardsOpponent = match.opponent.getStringCards();
		gameState.discardCard = match.discardCard.toString();
		gameState.totalPointsUser = match.user.totalPoints;
		gameState.totalPointsOpponent = match.opponent.totalPoints;
		gameState.totalPoints = match.totalPoints;
		gameState.withEights = match.withEights;
		gameState.withJoker = match.withJoker;
		Preferences prefs = Tools.getPreferences();
		prefs.putString("prefs_saved_game", gameState.toJson());
		prefs.flush();
		return gameState;
	}
}
