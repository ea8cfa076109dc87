/*
 * Exercises the CPU opponent's three decisions, pickCard, discardCard and checkCut, on hands
 * written straight into its card list. hand replaces the cards and then calls updateCardsStatus,
 * so the CPU regroups its sets and straights before any decision is asked. The match is
 * single-player, without eights and nines and with the joker, as the other tests show for these
 * newMatch flags. The decision methods are called directly, outside the turn flow, after the match
 * fields they read have been set.
 */
package com.lordalin.chinchon.model;

import static com.lordalin.chinchon.enums.CardRank.*;
import static com.lordalin.chinchon.enums.CardSuit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.Mode;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class CpuMoveTest {

	private Match match;
	private CPU cpu;

	@Before
	public void setUp() {
		GdxTestSupport.start();
		match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, false, true);
		cpu = (CPU) match.opponent;
	}

	@Test
	public void cpuTakesADiscardThatCompletesASetOrStraightAndDrawsOtherwise() {
		hand(new Card(CLUBS, FIVE), new Card(GOLDS, FIVE), new Card(CUPS, TWO), new Card(CUPS, THREE),
				new Card(SWORDS, SEVEN), new Card(CLUBS, ELEVEN), new Card(GOLDS, ONE));

		// The five of swords completes a set of fives with the two fives in hand. The four of cups
		// extends cups two-three into a straight. The twelve of swords joins nothing, since the
		// only eleven is of clubs, so the CPU draws.
		assertEquals(ChinchonAction.PICK_FROM_DISCARD, pick(new Card(SWORDS, FIVE)));
		assertEquals(ChinchonAction.PICK_FROM_DISCARD, pick(new Card(CUPS, FOUR)));
		assertEquals(ChinchonAction.PICK_FROM_DECK, pick(new Card(SWORDS, TWELVE)));
	}

	@Test
	public void cpuAlwaysTakesADiscardedJokerEvenWhenItCompletesNothing() {
		// No two of these cards share a rank, and no two of one suit are neighbours, so the joker
		// completes no group.
		hand(new Card(CLUBS, ONE), new Card(CLUBS, SIX), new Card(GOLDS, TWO), new Card(GOLDS, TWELVE),
				new Card(CUPS, THREE), new Card(CUPS, ELEVEN), new Card(SWORDS, FOUR));

		assertEquals(ChinchonAction.PICK_FROM_DISCARD, pick(new Card(CardSuit.JOKER, CardRank.JOKER)));
	}

	@Test
	public void cpuDiscardsOnlyLooseCardsAndMostOftenTheHighest() {
		// Cups one-two-three and the three fours are grouped, so only the two of golds and the
		// eleven of clubs are loose.
		hand(new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(GOLDS, TWO), new Card(CLUBS, ELEVEN));
		Card highest = new Card(CLUBS, ELEVEN);
		Card other = new Card(GOLDS, TWO);

		int highestCount = 0;
		// The choice is random, so it is sampled 200 times. The threshold of 120 leaves a wide
		// margin below the expected count.
		for (int i = 0; i < 200; i++) {
			Card card = cpu.discardCard(match);
			assertTrue(card.toString(), card.equals(highest) || card.equals(other));
			if (card.equals(highest)) {
				highestCount++;
			}
		}
		// 60% the highest plus half of the 40% random picks: about 160 of 200
		assertTrue("highest discarded " + highestCount + " times", highestCount > 120);
	}

	@Test
	public void cpuHoldsTheCutBeforeBothFirstDiscardsInTheFirstEightHandsAndWhenItWouldLoseTheMatch() {
		hand(new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(CLUBS, FIVE), new Card(SWORDS, SEVEN));
		// Only the user has made a first discard, so the CPU holds even after nine hands.
		match.userFirstDiscard = true;
		match.totalHands = 9;
		assertNull(cpu.checkCut(match));

		match.opponentFirstDiscard = true;
		match.totalHands = 8;
		// Both first discards are made, but eight hands are still within the early hands in which
		// the CPU holds.
		assertNull(cpu.checkCut(match));

		match.totalHands = 9;
		match.user.totalPoints = 30;
		cpu.totalPoints = 45;
		// After a cut, the five of clubs is left loose. Those five points would take the CPU from
		// 45 to 50, so it holds; from 44 the same hand cuts.
		assertNull(cpu.checkCut(match));

		cpu.totalPoints = 44;
		assertEquals(ChinchonAction.END_ROUND, cpu.checkCut(match));
	}

	/**
	 * Puts the card on the discard pile, which pickCard reads from the match.
	 */
	private ChinchonAction pick(Card discard) {
		match.discardCard = discard;
		return cpu.pickCard(match);
	}

	private void hand(Card... cards) {
		cpu.cards.clear();
		cpu.cards.addAll(Arrays.asList(cards));
		cpu.updateCardsStatus(match);
	}
}
