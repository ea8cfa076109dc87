/*
 * Checks how a hand is scored and when a cut is allowed: Match.calculatePoints,
 * Match.hasRoyalStraight and CPU.checkCut. Each test writes a hand into a player's cards through
 * hand, which calls updateCardsStatus so the groupings are worked out before scoring. The default
 * match has no eights and nines and no joker. Tests that need the other deck options build a new
 * match, passing the eights flag second and the joker flag third. readyToCut sets the match fields
 * that would otherwise make the CPU hold its cut.
 */
package com.lordalin.chinchon.model;

import static com.lordalin.chinchon.enums.CardRank.*;
import static com.lordalin.chinchon.enums.CardSuit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.PowerUp;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class RoundScoringTest {

	private Match match;

	@Before
	public void setUp() {
		GdxTestSupport.start();
		match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, false, false);
	}

	@Test
	public void roundScoresThePointsOfTheCardsLeftOutOfSetsAndStraights() {
		hand(match.user, new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(SWORDS, TWO));

		// Cups one-two-three is a straight and the three fours are a set, so only the two of
		// swords counts: 2 points.
		assertEquals(2, match.calculatePoints(match, match.user));
	}

	@Test
	public void aCardInBothASetAndAStraightGoesWhereItLeavesFewerPoints() {
		// Straight 1-2-3 of cups leaves 3+3+7+6 = 19; set of threes leaves 1+2+7+6 = 16
		hand(match.user, new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(GOLDS, THREE),
				new Card(SWORDS, THREE), new Card(CLUBS, SEVEN), new Card(GOLDS, SIX));

		assertEquals(16, match.calculatePoints(match, match.user));
	}

	@Test
	public void withoutEightsAndNinesTheSevenRunsIntoTheTenAndTenToTwelveCountTwoLess() {
		Card[] cards = { new Card(CUPS, SIX), new Card(CUPS, SEVEN), new Card(CUPS, TEN), new Card(CLUBS, ONE),
				new Card(GOLDS, ONE), new Card(SWORDS, ONE), new Card(GOLDS, TWELVE) };
		hand(match.user, cards);
		// Without eights and nines, cups six-seven-ten form a straight and the three ones a set.
		// Only the twelve of golds is left, and it counts 12 - 2 = 10.
		assertEquals(10, match.calculatePoints(match, match.user));

		match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, true, false);
		hand(match.user, cards);
		// With eights the six, seven and ten of cups no longer connect. The four loose cards count
		// at face value: 6 + 7 + 10 + 12 = 35.
		assertEquals(6 + 7 + 10 + 12, match.calculatePoints(match, match.user));
	}

	@Test
	public void cutIsAllowedWithFivePointsLeftAndNotWithSix() {
		CPU cpu = readyToCut();
		hand(cpu, new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(CLUBS, FIVE), new Card(SWORDS, SEVEN));
		// After the seven of swords is discarded in the cut, the five of clubs is left alone: 5
		// points, so the CPU cuts.
		assertEquals(ChinchonAction.END_ROUND, cpu.checkCut(match));

		hand(cpu, new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(GOLDS, SIX), new Card(SWORDS, SEVEN));
		// The same hand with the six of golds left loose gives 6 points, one over the limit.
		assertNull(cpu.checkCut(match));
	}

	@Test
	public void limitCutPowerUpStopsTheCpuCuttingWithFivePointsLeft() {
		// A level whose power-up is LIMIT_CUT is set on the match before the hand is dealt, since
		// checkCut reads it from the match.
		match.currentLevel = new MapLevel(1, 0, 0);
		match.currentLevel.powerUp = PowerUp.LIMIT_CUT;
		CPU cpu = readyToCut();
		hand(cpu, new Card(CUPS, ONE), new Card(CUPS, TWO), new Card(CUPS, THREE), new Card(CLUBS, FOUR),
				new Card(GOLDS, FOUR), new Card(SWORDS, FOUR), new Card(CLUBS, FIVE), new Card(SWORDS, SEVEN));

		assertNull(cpu.checkCut(match));
	}

	@Test
	public void chinchonIsASevenCardStraightOfOneSuitAndScoresMinusTen() {
		hand(match.user, new Card(GOLDS, ONE), new Card(GOLDS, TWO), new Card(GOLDS, THREE), new Card(GOLDS, FOUR),
				new Card(GOLDS, FIVE), new Card(GOLDS, SIX), new Card(GOLDS, SEVEN));
		match.userWinner = true;
		assertTrue(match.hasRoyalStraight(match.user));
		// A chinchón scores -10 for its winner, whatever other points the cards would count.
		assertEquals(-10, match.calculatePoints(match, match.user));

		hand(match.user, new Card(GOLDS, ONE), new Card(GOLDS, TWO), new Card(GOLDS, THREE), new Card(GOLDS, FOUR),
				new Card(GOLDS, FIVE), new Card(GOLDS, SIX), new Card(CUPS, SEVEN));
		// Changing the seven to cups breaks the single suit, so it is no chinchón.
		assertFalse(match.hasRoyalStraight(match.user));
	}

	@Test
	public void sevenCardStraightWithTheJokerIsNoChinchonButScoresMinusHalfTheMatch() {
		match = GdxTestSupport.newMatch(Mode.SINGLEPLAYER, false, true);
		hand(match.user, new Card(GOLDS, ONE), new Card(GOLDS, TWO), new Card(GOLDS, THREE), new Card(GOLDS, FOUR),
				new Card(GOLDS, FIVE), new Card(GOLDS, SIX), new Card(CardSuit.JOKER, CardRank.JOKER));
		match.userWinner = true;

		assertFalse(match.hasRoyalStraight(match.user));
		// -25 is half of the 50 points at which a match ends.
		assertEquals(-25, match.calculatePoints(match, match.user));
	}

	private CPU readyToCut() {
		// With both first discards made and nine hands played, neither of the CPU's early holds
		// applies. Its total points stay at zero.
		match.userFirstDiscard = true;
		match.opponentFirstDiscard = true;
		match.totalHands = 9;
		return (CPU) match.opponent;
	}

	private void hand(User player, Card... cards) {
		player.cards.clear();
		player.cards.addAll(Arrays.asList(cards));
		// updateCardsStatus must follow the change of cards, or the scoring works on the old
		// grouping.
		player.updateCardsStatus(match);
	}
}
