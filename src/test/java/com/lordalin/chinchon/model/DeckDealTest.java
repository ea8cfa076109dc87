/*
 * Checks Deck.dealCards for both deck options by counting the cards in the stock and in each hand
 * after the deal. The second and third flags of newMatch choose the eights and nines and the
 * joker. distinct collects every card's string in a set, so a dealt duplicate would show as a set
 * smaller than the expected total.
 */
package com.lordalin.chinchon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.Mode;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeckDealTest {

	@Before
	public void setUp() {
		GdxTestSupport.start();
	}

	@Test
	public void dealGivesSevenEachAndLeavesTheRestOfA48CardDeckPlusJokerInTheStock() {
		Match match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, true, true);
		Deck.getInstance().dealCards(match);

		assertEquals(7, match.user.cards.size());
		assertEquals(7, match.opponent.cards.size());
		// 48 cards plus one joker, less 7 + 7 dealt, leaves 35 in the stock.
		assertEquals(48 + 1 - 14, Deck.getInstance().cards.size());
		// 49 distinct strings across stock and hands means no card was dealt twice or lost.
		assertEquals(49, distinct(match).size());
	}

	@Test
	public void deckWithoutEightsHasFortyCardsAndNoEightOrNine() {
		Match match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, false, false);
		Deck.getInstance().dealCards(match);

		// 40 cards less the 14 dealt leaves 26.
		assertEquals(40 - 14, Deck.getInstance().cards.size());
		Set<String> cards = distinct(match);
		assertEquals(40, cards.size());
		for (String card : cards) {
			// Relies on Card.toString starting with the rank name followed by an underscore.
			assertFalse(card, card.startsWith(CardRank.EIGHT + "_") || card.startsWith(CardRank.NINE + "_")
					|| card.startsWith(CardRank.JOKER + "_"));
		}
	}

	private static Set<String> distinct(Match match) {
		// Copies the stock, so adding the hands does not change Deck's own list.
		List<Card> all = new ArrayList<Card>(Deck.getInstance().cards);
		all.addAll(match.user.cards);
		all.addAll(match.opponent.cards);
		Set<String> cards = new HashSet<String>();
		for (Card card : all) {
			cards.add(card.toString());
		}
		return cards;
	}
}
