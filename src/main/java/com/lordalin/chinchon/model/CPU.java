package com.lordalin.chinchon.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class will extend from the main player class so they have the same functionalities in the game engine.
 */
public class CPU extends User {

	public ArrayList<Card> userPickedUpCards;

	public CPU() {
		super();
		this.id = "CPU_ID";
		this.userPickedUpCards = new ArrayList<Card>();
		profile = null;
	}

	/**
	 * This method will decide whether the CPU should pick the card discarded by the user or not.
	 * 
	 * @param pMatch
	 * @return
	 */
	public ChinchonAction pickCard(Match pMatch) {

		// Some param inits.
		Card discardedCard = pMatch.discardCard;
		ChinchonAction action = null;

		// If the user discarded a joker, it is suicide not to pick it up.
		if (discardedCard.isJoker()) {
			// A joker is taken before any other check, so even the first-card branch below never
			// overrides it.
			return ChinchonAction.PICK_FROM_DISCARD;
		}

		// The discarded card could be the ACE or a 2 of any its other cards.
		// Or could be just a card with any point and nothing clever to pick it up.
		Card highestDiscardedCard = getHighestCard(discardedCards);
		// This count is taken before the simulated pick, so the check near the end uses the real
		// hand's count.
		int cantPrevDiscarded = discardedCards.size();

		// If this is the first card drawed.
		if (highestDiscardedCard == null) {
			return ChinchonAction.PICK_FROM_DECK;
		}

		// Check discarded card's value.
		int pointsDiscardedBefore = getDiscardValue(pMatch);

		// 1 - Check if the discarded card would help me create a set or straight. Pick up that card and discard another
		// worst if needed.
		updateCardsStatus(pMatch);
		ArrayList<ArrayList<Card>> prevStraights = new ArrayList<ArrayList<Card>>();
		ArrayList<ArrayList<Card>> prevSets = new ArrayList<ArrayList<Card>>();
		prevStraights.addAll(straights);
		prevSets.addAll(sets);
		int prevStraightsSize = straights.size();
		int prevSetsSize = sets.size();

		int[] prevStraightsInternalSizes = getListsSizes(straights);
		int[] prevSetsInternalSizes = getListsSizes(sets);

		// Now simulate pick card.
		cards.add(discardedCard);
		updateCardsStatus(pMatch);
		int[] currentStraightsInternalSizes = getListsSizes(straights);
		int[] currentSetsInternalSizes = getListsSizes(sets);

		// Check if the card created a new straight.
		if (currentStraightsInternalSizes[0] > prevStraightsInternalSizes[0]
				|| currentStraightsInternalSizes[1] > prevStraightsInternalSizes[1]) {
			LogUtil.i("pickCard(): i created a new straight with the discarded card.");
			action = ChinchonAction.PICK_FROM_DISCARD;
		}

		// Check if the card created a new set.
		if (currentSetsInternalSizes[0] > prevSetsInternalSizes[0]
				|| currentSetsInternalSizes[1] > prevSetsInternalSizes[1]) {
			LogUtil.i("pickCard(): i created a new set with the discarded card.");
			action = ChinchonAction.PICK_FROM_DISCARD;
		}

		// Check if the card helped to lengthen my straight.
		if (prevStraightsSize > straights.size()) {
			LogUtil.i("pickCard(): i used the card to lengthen my straight");
			action = ChinchonAction.PICK_FROM_DISCARD;
		}

		// Check if the card helped to lengthen my set.
		if (prevSetsSize > sets.size()) {
			LogUtil.i("pickCard(): i used the card to lengthen my set");
			action = ChinchonAction.PICK_FROM_DISCARD;
		}

		// Now check if the card that is going to be discarded is better than the card I was planning to discard...
		// For better decisions of the CPU we just check that the next card to discard will have (calculatePoints -
		// nextHighestCardPoints) lower than how much we have now.
		Card highestNewDiscardedCard = getHighestCard(discardedCards);
		int pointsPickedDisc = 0;
		if (highestNewDiscardedCard != null) {
			// These are the points left if the highest loose card is dropped. For example, a hand
			// worth 20 with a loose 7 gives 13. It stays 0 when no loose card remains.
			pointsPickedDisc = pMatch.calculatePoints(pMatch, this) - highestNewDiscardedCard.getRank().getValue();
		}

		// Check if my points are lower than actual.
		if (pointsPickedDisc < pointsDiscardedBefore) {

			// Only pick if I haven't discarded any.
			if (cantPrevDiscarded == 1 && !isAfterMinusTen(pMatch)) {
				LogUtil.i("Discarded card's points are lower than current. Pick it up.");
				action = ChinchonAction.PICK_FROM_DISCARD;
			}
		}

		// Rollback the card.
		cards.remove(discardedCard);
		updateCardsStatus(pMatch);

		// If I do not need to pick, just do not pick it.
		if (action == null) {
			LogUtil.i("pickCard(): default");
			action = ChinchonAction.PICK_FROM_DECK;
		}

		return action;
	}

	/**
	 * This method will decide which card to automatically discard in the CPU turn.
	 * 
	 * @param pMatch
	 * @return
	 */
	public Card discardCard(Match pMatch) {
		LogUtil.i("CPU: discardCard()");

		// MathUtils.random(100) is inclusive, so the value is 0..100 and "< 10" covers 10 of 101
		// values.
		int random = MathUtils.random(100);

		// With no loose cards, the first card is discarded, or the last one if the first is a
		// joker.
		Card hightestDiscCard = getHighestCard(discardedCards);
		if (hightestDiscCard == null) {
			LogUtil.i("WARNING, WARNING! Returning first card.");
			Card firstCard = cards.get(0);
			if (firstCard.isJoker()) {
				return cards.get(cards.size() - 1);
			} else {
				return firstCard;
			}
		}

		int cant = this.countAppearances(hightestDiscCard);
		int cardValue = hightestDiscCard.getRank().getValue();
		// This is the threshold rank: 7, or 9 when eights are in play.
		int val = 7;
		if (Cache.WITH_EIGHTS) {
			val += 2;
		}

		// Check if i have duplicated cards of that value.
		if (cant > 1) {
			// With a threshold card about 10% of the time, or a higher card about 30%, the paired
			// highest card is kept as a candidate. Lower cards always try a non-paired card first.
			if (cardValue == val && random < 10) {
				LogUtil.i("The highest discarded card is paired. Only dispose 10% times if its a 7");
			} else if (cardValue > val && random < 30) {
				LogUtil.i("The highest discarded card is paired. Only dispose 30% times if its > 7");
			} else {
				Card nonRepetitiveCard = getNonRepetitiveHighestCard(discardedCards);
				if (nonRepetitiveCard == null) {
					LogUtil.i("All discarded cards are paired, just return highest.");
				} else {
					LogUtil.i("Highest card is paired. Discarting previous highest.");
					return nonRepetitiveCard;
				}
			}
		}

		// Check if the card could be a straight card.
		if (countPossibleStraights(hightestDiscCard) > 1) {
			if (cardValue == val && random < 10) {
				LogUtil.i("The highest discarded card is a possible straight. Only dispose 10% times if its a 7");
			} else if (cardValue > val && random < 30) {
				LogUtil.i("The highest discarded card is a possible straight. Only dispose 30% times if its > 7");
			} else {
				Card nonStraightCard = getNonPossibleStraightHighestCard(discardedCards);
				if (nonStraightCard == null) {
					LogUtil.i("All discarded cards are possbile straights, just return highest.");
				} else {
					LogUtil.i("Highest card is a possbile straight. Discarting previous highest.");
					return nonStraightCard;
				}
			}
		}

		// returnCard is the highest discarded card unless a random one is chosen.
		Card returnCard = hightestDiscCard;
		if (random < 40) {
			LogUtil.i("Returning a random discarded card...");
			// The upper bound is inclusive, so size - 1 keeps the index valid. The list is
			// non-empty because a highest card was found.
			int pos = MathUtils.random(discardedCards.size() - 1);
			returnCard = discardedCards.get(pos);
		} else {
			LogUtil.i("Discarting highest discarded card...");
		}

		if (returnCard.isJoker()) {
			returnCard = cards.get(0);
		}

		return returnCard;
	}

	/**
	 * This method will trigger the check for cut the game when the CPU trigger the CUT from the drawer or from the END
	 * ROUND button.
	 * 
	 * @param mMatch
	 * @return
	 */
	public ChinchonAction checkCut(Match mMatch) {
		ChinchonAction action = null;

		if (!mMatch.opponentFirstDiscard || !mMatch.userFirstDiscard) {
			LogUtil.i("FIRST HAND. CPU CANT CUT");
			return null;
		}

		// The guards run in order. Any of them returning null means no cut this turn.
		if (mMatch.totalHands <= 8) {
			LogUtil.i("FIRST 8 HANDS. DO NOT CUT FOR STUPID PEOPLE");
			return null;
		}

		if (mMatch.countArmedGames(mMatch.opponent) <= 1) {
			LogUtil.i("CPU DOES NOT HAVE 2 GAMES ARMED. CANNOT CUT.");
			return null;
		}

		Card highestDiscardedCard = getHighestCard(discardedCards);

		// First discarded card.
		if (highestDiscardedCard == null) {
			return ChinchonAction.END_ROUND;
		}

		// Current status has 7 cards.
		if (cards.size() == 7) {
			return null;
		}

		// If CPU has a single long straight, sometimes keep playing to force a chinchon.
		if (straights.size() == 1 && straights.size() < 7) {

			int rnd = MathUtils.random(100);

			int size = straights.get(0).size();

			// A straight of 5 or more holds when rnd > 30. If that fails, the 4-card test needs
			// rnd > 50, which is then also false. Both apply only without sets.
			if (size >= 5 && rnd > 30 && sets.isEmpty()) {
				LogUtil.i("CPU HAS 5 CARDS STRAIGHT. FORCING CHINCHON...");
				return null;
			}

			if (size >= 4 && rnd > 50 && sets.isEmpty()) {
				LogUtil.i("CPU HAS 4 CARDS STRAIGHT. FORCING CHINCHON...");
				return null;
			}
		}

		// A royal straight, plain or with a joker, always cuts regardless of points.
		if (!mMatch.hasRoyalStraight(this) && !mMatch.hasRoyalJokerStraight(this)) {

			// Check discarded card's value.
			int points = 0;
			if (highestDiscardedCard != null) {
				points = mMatch.calculatePoints(mMatch, this) - highestDiscardedCard.getRank().getValue();
			}

			// If it is greater, do not CUT.
			if (points <= mMatch.getMinCutCPU()) {
				LogUtil.i("CPU can close the game.");

				int futurePoints = this.totalPoints + points;
				int diff = Math.abs(this.totalPoints - mMatch.user.totalPoints);
				// For example, 85 of 100 total points gives percentageLost 85.
				float percentageLost = ((float) this.totalPoints / (float) mMatch.totalPoints) * 100f;
				float percentageDiff = ((float) diff / (float) mMatch.totalPoints) * 100f;

				LogUtil.i("percentageDiff: " + percentageDiff);
				LogUtil.i("percentageLost: " + percentageLost);

				// Cuts for 0 or fewer points are never blocked by these checks. For example, with
				// a total of 100, a CPU at 90 and 12 points gives futurePoints 102, so it does not
				// cut.
				if (points > 0 && percentageDiff > 80f && percentageLost >= 85) {

					// Closing now is not convenient, do not cut.
					LogUtil.i("No conviene cerrar el juego porque CPU esta cerca de perder y hay mucha diferencia con el rival.");

				} else if (points > 0 && futurePoints >= mMatch.totalPoints) {

					// Closing now would lose the match, do not cut.
					LogUtil.i("No conviene cerrar el juego porque CPU perder\u00eda. Hay que forzar el -10.");

				} else {

					action = ChinchonAction.END_ROUND;

				}
			}

		} else {
			action = ChinchonAction.END_ROUND;
		}

		return action;
	}

	/**
	 * This method checks whether closing now would make the CPU lose, so it has to go for the -10.
	 * 
	 * @param mMatch
	 * @return
	 */
	public boolean isAfterMinusTen(Match mMatch) {

		boolean bool = true;

		// It returns true when there is no loose card. Otherwise it is true only for a positive
		// cut that takes currentPoints to the match total.
		Card highestDiscardedCard = getHighestCard(discardedCards);

		if (highestDiscardedCard != null) {

			// Check discarded card's value.
			int points = 0;
			if (highestDiscardedCard != null) {
				points = mMatch.calculatePoints(mMatch, this) - highestDiscardedCard.getRank().getValue();
			}

			// If it is greater, do not CUT.
			if (points <= mMatch.getMinCutCPU()) {
				LogUtil.i("CPU can close the game.");

				int futurePoints = this.currentPoints + points;

				if (points > 0 && futurePoints >= mMatch.totalPoints) {

					// Closing now would lose the match.
					LogUtil.i("No conviene cerrar el juego porque CPU perder\u00eda. Hay que forzar el -10.");

				} else {
					bool = false;
				}
			} else {
				bool = false;
			}
		}
		return bool;
	}

	/**
	 * This method creates a new instance of a cpu user instead returning the abstract class.
	 * 
	 * @return
	 */
	public static User getInstance() {
		User opp = new CPU();

		Profile profileOpp = new Profile();
		profileOpp.emailId = "CPU_ID";
		profileOpp.name = Tools.getString("cpu_name");
		profileOpp.gender = getRandomGender();
		profileOpp.avatar = getRandomAvatar(profileOpp.gender);
		opp.profile = profileOpp;

		return opp;
	}

	/**
	 * This method will return a random gender.
	 * 
	 * @return
	 */
	private static String getRandomGender() {
		// A value greater than 50 is 50 of 101 values, so MALE is slightly under half.
		return (MathUtils.random(100) > 50) ? Gender.MALE.toString() : Gender.FEMALE.toString();
	}

	/**
	 * This method will return a random avatar for the given gender.
	 * 
	 * @return
	 */
	private static String getRandomAvatar(String genderStr) {
		String avatar;
		// Both bounds are inclusive: 1..11.
		int random = MathUtils.random(1, 11);
		// valueOf throws if the string is not a constant name.
		Gender gender = Gender.valueOf(genderStr);
		switch (gender) {
		case MALE:
			avatar = "avatar_m-" + random;
			break;

		case FEMALE:
			avatar = "avatar_w-" + random;
			break;

		default:
			avatar = "avatar_m-1";
			break;
		}

		return avatar;
	}

	/**
	 * User cards on the table that can be colado/repiqued with your cards.
	 * 
	 * @return
	 */
	public Array<Card> getColadoCards(Match mMatch) {

		// Final cards that the CPU will join to you.
		Array<Card> finalCards = new Array<Card>();
		CardRank addedCardRank = null;

		LogUtil.i("discardedCards: " + discardedCards);

		// The user's straights are modified inside this loop. A card added to one straight is
		// visible to later discarded cards, so several cards can chain onto the same end.
		for (Card card : discardedCards) {

			// No jokers.
			if (card.isJoker()) {
				continue;
			}

			// PHASE 1: for sets.
			for (ArrayList<Card> set : mMatch.user.sets) {
				Card c = set.get(0);
				if (c.getRank().equals(card.getRank())) {
					// Only sets of exactly 3 accept a card.
					if (set.size() == 3) {

						LogUtil.i("SET IS AVAILABLE FOR ACCOMODATION FOR CPU, for card: " + card);

						// No repeat on re-paired cards.
						if (addedCardRank != null && addedCardRank.equals(card.rank)) {
							addedCardRank = null;
							continue;
						}
						addedCardRank = card.rank;
						finalCards.add(card);
					}
				}
			}

			// PHASE 2: for straights.
			for (ArrayList<Card> straight : mMatch.user.straights) {
				// Each straight needs at least 2 cards for these lookups.
				Card minCard = straight.get(0);
				Card minNextCard = straight.get(1);
				Card maxCard = straight.get(straight.size() - 1);
				Card prevMaxCard = straight.get(straight.size() - 2);

				// For example, with a 4-5-6 straight of one suit, a 3 of that suit gives absMin 1.
				int absMin = minCard.getRank().getValue() - card.getRank().getValue();
				int absNexMin = minNextCard.getRank().getValue() - card.getRank().getValue();
				int absMax = card.getRank().getValue() - maxCard.getRank().getValue();
				int absPrevMax = card.getRank().getValue() - prevMaxCard.getRank().getValue();

				if ((absMin == 1 && minCard.getSuit().equals(card.getSuit()))
						|| (absNexMin == 2 && minNextCard.getSuit().equals(card.getSuit()))) {

					LogUtil.i("STRAIGHT IS AVAILABLE FOR ACCOMODATION AT THE BEGGINING FOR CPU, for card: " + card);

					// Add extra cards.
					finalCards.add(card);
					straight.add(0, card);

					// If there two consecutive.
					Card findPrevCard = findPrevCard(card);
					if (findPrevCard != null) {

						// Here we are adding one card more to the CPU but really there isn't. Do not worry about
						// this.
						LogUtil.i("ADDED EXTRA CARD FOR INIT STRAIGHT: " + findPrevCard);
						// This card is reported but was never inserted into the straight, so the
						// removal below leaves the straight unchanged for it.
						finalCards.add(findPrevCard);
					}

				}

				if ((absMax == 1 && maxCard.getSuit().equals(card.getSuit()))
						|| (absPrevMax == 2 && prevMaxCard.getSuit().equals(card.getSuit()))) {

					LogUtil.i("STRAIGHT IS AVAILABLE FOR ACCOMODATION AT THE END FOR CPU, for card: " + card);

					// Add extra cards.
					finalCards.add(card);
					straight.add(card);
				}

			}
		}

		// Remove from your straights all possible joined cards.
		for (ArrayList<Card> straight : mMatch.user.straights) {
			for (Card card : finalCards) {
				straight.remove(card);
			}
		}

		return finalCards;
	}

	/**
	 * It returns the first loose card one rank lower and of the same suit, or null.
	 */
	private Card findPrevCard(Card pCard) {
		Iterator<Card> iterator = discardedCards.iterator();
		while (iterator.hasNext()) {
			Card card = iterator.next();
			if (card.getRank().getValue() == pCard.getRank().getValue() - 1 && pCard.getSuit().equals(card.getSuit())) {
				return card;
			}
		}
		return null;
	}

}
