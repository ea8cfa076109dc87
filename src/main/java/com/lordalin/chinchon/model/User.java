/*
 * Holds a player's identity, tournament standing and hand, and splits the hand into straights
 * (same suit, consecutive ranks), sets (same rank) and leftover discarded cards. updateCardsStatus
 * drives the analysis. It marks held cards in a suit-by-rank grid, scans rows for straights and
 * columns for sets, then settles cards claimed by both. To settle them it tries every assignment
 * of those cards to one side and keeps the split with the lowest discard value. With a joker in
 * hand, it first finds the absent card that best replaces the joker, records it as the joker's
 * simulated card, and runs the analysis again. The sorting and query methods read straights, sets
 * and discardedCards, so updateCardsStatus must run first.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.enums.Order;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Permutations;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class User implements Comparable<User> {
	public String name;
	public String id;
	public TextureRegionDrawable avatarTextureRegion;
	public String facebookId;
	public String pictureUrl;
	public boolean imageCached;
	public boolean bot;
	public boolean facebookFriend;

	// Profile data
	public Profile profile;

	// Card status
	public boolean onlySets;
	public boolean onlyStraights;
	public boolean onlyDeckCards;
	public boolean onlyDiscardedCards;
	public boolean onlySetsFigures;
	public boolean onlyStraightsFigures;
	public boolean onlyFourCards;
	public boolean royalStraight;
	public boolean royalStraightGolds;
	public boolean fullStraight;

	// Tournament variables.
	public int totalPoints;
	public int currentPoints;
	public int tourPoints;
	public double weeklyPosition;
	public int tournyRank;

	public boolean playing;
	public boolean connected;

	public ArrayList<Card> cards;
	public ArrayList<ArrayList<Card>> straights;
	public ArrayList<ArrayList<Card>> sets;
	public ArrayList<ArrayList<Card>> incompleteStraights;
	public ArrayList<ArrayList<Card>> incompleteSets;
	public ArrayList<Card> discardedCards;

	/**
	 * Grid with one row per suit value and one column per rank minus one. A 1 marks a held card.
	 * In the trial grids built by loadMatrices, 2 limits a card to straights and 3 limits it to
	 * sets.
	 */
	public int[][] matrix;

	public User() {
		super();
		cards = new ArrayList<Card>();
		id = "USER_ID";
	}

	public User(Profile prof) {
		super();
		cards = new ArrayList<Card>();
		id = "USER_ID";
		profile = prof;
	}

	/**
	 * Unlike the other profile-less constructor, id stays null here.
	 */
	public User(boolean pFlag) {
		super();
		cards = new ArrayList<Card>();
	}

	/**
	 * cards stays null, so the hand methods need it assigned before use.
	 */
	public User(String pName, String pFbId) {
		super();
		name = pName;
		facebookId = pFbId;
	}

	public static Comparator<User> getComparator(SortParameter sortParameter) {
		return new UserComparator(sortParameter);
	}

	@Override
	public int compareTo(User o) {
		// Returns 0 when either name is null, so such users sort as equal to everyone.
		return name != null && o.name != null ? name.compareTo(o.name) : 0;
	}

	@Override
	public String toString() {
		return profile == null ? name : profile.name + "-" + profile.emailId;
	}

	@Override
	public boolean equals(Object obj) {
		User u = (User) obj;
		// Identity is the profile email when this user has a profile, otherwise the id string.
		return profile == null ? id.equals(u.id) : profile.emailId.equals(u.profile.emailId);
	}

	public boolean isHuman() {
		return !"CPU_ID".equals(profile.emailId);
	}

	public boolean isUser(Match pMatch) {
		// In Bluetooth mode the local player is recognised by a fixed key stored on Match;
		// otherwise by the email of the signed-in profile.
		return Tools.isBluetooth(pMatch.mode) ? profile.emailId.equals(Match.emailBluetoothPrefsKey) : Profile.getProfile().emailId.equals(profile.emailId);
	}

	public Card getHighestCard() {
		Card highestCard = null;
		for (Card card : cards) {
			// The strict comparison keeps the earliest card on equal ranks; an empty hand gives
			// null.
			if (highestCard == null || card.getRank().getValue() > highestCard.getRank().getValue()) {
				highestCard = card;
			}
		}
		return highestCard;
	}
	
	
	public Card getHighestCard(ArrayList<Card> cards) {
		Card highestCard = null;
		for (Card card : cards) {
			if (highestCard == null || card.getRank().getValue() > highestCard.getRank().getValue()) {
				highestCard = card;
			}
		}
		return highestCard;
	}

	public Card getHighestDiscardedCard() {
		Card highestCard = null;

		for (Card card : discardedCards) {
			if (highestCard == null) {
				highestCard = card;
			} else if (card.getRank().getValue() > highestCard.getRank().getValue()) {
				highestCard = card;
			}
		}

		// With no leftover cards, a card is taken from a straight or set of more than three, so
		// three cards still remain once its last card leaves.
		if (highestCard == null) {
			LogUtil.i("Return the biggest card of the armed games.");
			// return the biggest card of the armed games.
			for (ArrayList<Card> cardStraights : straights) {
				if (cardStraights.size() > 3) {
					highestCard = cardStraights.get(cardStraights.size() - 1);
					break;
				}
			}

			if (highestCard == null) {
				for (ArrayList<Card> cardSets : sets) {
					if (cardSets.size() > 3) {
						highestCard = cardSets.get(cardSets.size() - 1);
						break;
					}
				}
			}

			if (highestCard == null) {
				// Falls back to the highest card in the whole hand.
				highestCard = getHighestCard();
			}
		}

		return highestCard;
	}

	public Card getNonRepetitiveHighestCard(ArrayList<Card> cards) {
		Card highestCard = null;
		for (Card card : cards) {
			if (highestCard == null) {
				highestCard = card;
			} else if (card.getRank().getValue() > highestCard.getRank().getValue() && countAppearances(highestCard) == 1) {
				highestCard = card;
			}
		}
		return highestCard;
	}
	
	public Card getNonPossibleStraightHighestCard(ArrayList<Card> cards) {
		Card highestCard = null;
		for (Card card : cards) {
			if (highestCard == null) {
				highestCard = card;
			} else if (card.getRank().getValue() > highestCard.getRank().getValue() && countPossibleStraights(highestCard) == 0) {
				highestCard = card;
			}
		}
		return highestCard;
	}

	protected int countAppearances(Card pCard) {
		int ct = 0;
		for (Card card : discardedCards) {
			// Relies on Card.equals, so it counts matches in discardedCards however equality is
			// defined there.
			if (card.equals(pCard)) {
				ct++;
			}
		}
		return ct;
	}
	
	protected int countPossibleStraights(Card pCard) {
		int ct = 0;
		int nextRank = pCard.getRank().getValue() + 1;
		int prevRank = pCard.getRank().getValue() - 1;
		for (Card card : discardedCards) {
			if (card.getSuit().equals(pCard.getSuit()) && (card.getRank().getValue() == prevRank || card.getRank().getValue() == nextRank)) {
				ct++;
			}
		}
		return ct;
	}

	private void logMatrix(int[][] matrix) {
		for (int i = 0; i < matrix.length; i++) {
			String s = "";
			for (int j = 0; j < matrix[i].length; j++) {
				int b = matrix[i][j];
				s += b + " ";
			}
			LogUtil.i(s);
		}
	}

	private void initMatrix(int[][] matrix) {
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				matrix[i][j] = 0;
			}
		}
	}

	private void updateMatrix(int[][] matrix) {
		for (Card card : cards) {
			if (!CardSuit.JOKER.equals(card.getSuit())) {
				int rankVal = card.getRank().getValue();
				rankVal--;
				// Columns are rank minus one, so rank 1 lands in column 0. Joker cards get no
				// cell.
				matrix[card.getSuit().value][rankVal] = 1;
			}
		}

	}

	public int getDiscardValue(Match pMatch) {
		int value = 0;
		if (discardedCards != null) {
			for (Card card : discardedCards) {
				if (card.isJoker()) {
					// A joker counts half the match total with integer division; for example,
					// totalPoints 101 adds 50.
					value += (pMatch.totalPoints / 2);
				} else {
					value += card.getRank().getValue();
				}
			}
		}
		return value;
	}

	public int getDiscardValue(Match pMatch, ArrayList<Card> discardedCards) {
		int value = 0;
		if (discardedCards != null) {
			for (Card card : discardedCards) {
				if (card.isJoker()) {
					value += (pMatch.totalPoints / 2);
				} else {
					value += card.getRank().getValue();
				}
			}
		}
		return value;
	}

	/**
	 * Unlike getDiscardValue, jokers add nothing, which lets loadJokerSimulatedCard compare hands
	 * without the joker's weight.
	 */
	public int getSimpleDiscardValue() {
		int value = 0;
		if (discardedCards != null) {
			for (Card card : discardedCards) {
				if (!card.isJoker()) {
					value += card.getRank().getValue();
				}
			}
		}
		return value;
	}

	/**
	 * Resets every analysis list and rebuilds the grid from the current cards, so any earlier
	 * result is discarded.
	 */
	private void initCardStatusData() {
		straights = new ArrayList<ArrayList<Card>>();
		sets = new ArrayList<ArrayList<Card>>();
		incompleteSets = new ArrayList<ArrayList<Card>>();
		incompleteStraights = new ArrayList<ArrayList<Card>>();
		discardedCards = new ArrayList<Card>();
		if (Cache.WITH_EIGHTS) {
			// The grid leaves out the joker suit and joker rank. Without eights it also drops two
			// more rank columns, matching the ranks skipped in loadJokerSimulatedCard.
			matrix = new int[CardSuit.values().length - 1][CardRank.values().length - 1];
		} else {
			matrix = new int[CardSuit.values().length - 1][CardRank.values().length - 3];
		}
		initMatrix(matrix);
		updateMatrix(matrix);
	}

	public void updateCardsStatus(Match pMatch) {
		// The joker path runs the analysis twice. The first pass feeds loadJokerSimulatedCard. The
		// second rebuilds state, because the joker trial loop leaves the fields holding the last
		// candidate's analysis.
		if (Cache.WITH_JOKER && hasJoker()) {
			initCardStatusData();
			checkForStraights();
			checkForSets();
			loadMatrices(pMatch);
			loadJokerSimulatedCard(pMatch);
			initCardStatusData();
			checkForStraights();
			checkForSets();
			loadMatrices(pMatch);
			// Only the joker path tries to merge two same-suit straights through the joker.
			joinStraights();
		} else {
			initCardStatusData();
			checkForStraights();
			checkForSets();
			loadMatrices(pMatch);
		}
	}

	private void loadMatrices(Match pMatch) {
		com.badlogic.gdx.utils.Array<Card> conflicts = getConflictedCards();
		// With no card shared between a set and a straight, the first scan's straights and sets
		// stand as they are.
		if (conflicts.size == 0) {
			loadDiscardedCards();
		} else {
			// Calculate the binary combinations.
			ArrayList<Integer[]> permutations = Permutations.get(conflicts.size, false, new Integer[] { 2, 3 });
			// Only splits scoring below 200 replace the first-pass result. If every trial scores
			// 200 or more, straights and sets keep their overlap and discardedCards stays as
			// reset.
			int lowest = 200;
			for (int i = 0; i < permutations.size(); i++) {
				Integer[] permutation = permutations.get(i);
				int[][] matrix;
				if (Cache.WITH_EIGHTS) {
					matrix = new int[CardSuit.values().length - 1][CardRank.values().length - 1];
				} else {
					matrix = new int[CardSuit.values().length - 1][CardRank.values().length - 3];
				}
				initMatrix(matrix);
				updateMatrix(matrix);
				for (int j = 0; j < conflicts.size; j++) {
					Card conflict = conflicts.get(j);
					// Overwrites the conflicted card's 1 with its assigned code before the
					// restricted scans run.
					matrix[conflict.getSuit().value][conflict.getRank().getValue() - 1] = permutation[j];
				}

				ArrayList<ArrayList<Card>> straights = new ArrayList<ArrayList<Card>>();
				ArrayList<ArrayList<Card>> sets = new ArrayList<ArrayList<Card>>();
				ArrayList<Card> discardedCards = new ArrayList<Card>();

				checkForStraightsNew(matrix, straights);
				checkForSetsNew(matrix, sets);
				loadDiscardedCardsNew(straights, sets, discardedCards);

				int discardValue = getDiscardValue(pMatch, discardedCards);

				// Strict comparison keeps the first of equally scoring splits.
				if (discardValue < lowest) {
					this.straights = straights;
					this.sets = sets;
					this.discardedCards = discardedCards;
					lowest = discardValue;
				}
			}
		}
	}

	private com.badlogic.gdx.utils.Array<Card> getConflictedCards() {
		com.badlogic.gdx.utils.Array<Card> conflictedCards = new com.badlogic.gdx.utils.Array<>();
		for (ArrayList<Card> varSets : sets) {
			for (Card card : varSets) {
				for (ArrayList<Card> varStraights : straights) {
					// A card in a set is added once for every straight that also holds it.
					if (varStraights.indexOf(card) != -1) {
						conflictedCards.add(card);
					}
				}
			}
		}

		return conflictedCards;
	}

	private void checkForStraightsNew(int[][] matrix, ArrayList<ArrayList<Card>> straights) {
		for (int i = 0; i < matrix.length; i++) {
			ArrayList<String> values = new ArrayList<String>(10);
			for (int j = 0; j < matrix[i].length; j++) {
				// Cells marked 3 are reserved for sets, so here they act as gaps that end a run.
				if (matrix[i][j] != 0 && matrix[i][j] != 3) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (j + 1 < matrix[i].length) {
						next = matrix[i][j + 1];
					}
					// A run ends when the next column is empty or set-only. Runs of three or more
					// are saved; shorter ones are dropped.
					if (next == 0 || next == 3) {
						if (values.size() >= 3) {
							saveStraight(values, straights);
							values.clear();
						} else {
							values.clear();
						}
					}
				}
			}
		}
	}

	private void checkForSetsNew(int[][] matrix, ArrayList<ArrayList<Card>> sets) {
		for (int j = 0; j < matrix[0].length; j++) {
			ArrayList<String> values = new ArrayList<String>(10);
			for (int i = 0; i < matrix.length; i++) {
				// Mirrors the straight scan: cells marked 2 are reserved for straights and are
				// skipped here.
				if (matrix[i][j] != 0 && matrix[i][j] != 2) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (i + 1 < matrix.length) {
						next = matrix[i + 1][j];
					}
					if (next == 0  || next == 2) {
						if (values.size() >= 3) {
							saveSet(values, sets);
							values.clear();
						}
					}
				}
			}
		}
	}

	private void loadDiscardedCardsNew(ArrayList<ArrayList<Card>> straights, ArrayList<ArrayList<Card>> sets, ArrayList<Card> discardedCards) {
		for (Card card : cards) {
			boolean found = false;
			for (ArrayList<Card> straight : straights) {
				if (straight.contains(card)) {
					found = true;
				}
			}

			for (ArrayList<Card> set : sets) {
				if (set.contains(card)) {
					found = true;
				}
			}

			if (!found) {
				discardedCards.add(card);
			}
		}
		// Leftovers are sorted by rank, as in loadDiscardedCards.
		Collections.sort(discardedCards, Card.getComparator(Card.SortParameter.RANK));
	}

	private void loadJokerSimulatedCard(Match pMatch) {
		loadDiscardedCards();
		// Discard value of the current hand, with the joker still in it but counting zero.
		int prevDiscValue = getSimpleDiscardValue();
		int bestDiscValue = prevDiscValue;
		LogUtil.i("CURRENT DISCARD VALUE: " + prevDiscValue);
		Card bestCard = null;
		Card joker = findJoker();
		int jokerPos = findJokerPos();
		// The joker is taken out so each trial hand holds exactly one candidate in its place.
		cards.remove(joker);

		LogUtil.i("CARTS BEFORE JOKER ANALISYS: " + cards);

		suitLoop:
		for (CardSuit suit : CardSuit.values()) {
			if (!CardSuit.JOKER.equals(suit)) {
				for (CardRank rank : CardRank.values()) {
					if (!CardRank.JOKER.equals(rank)) {
						//Ignore eights and nines.
						if (!Cache.WITH_EIGHTS && (CardRank.EIGHT.equals(rank) || CardRank.NINE.equals(rank))) {
							LogUtil.i("Ignornig 8 and 9...");
						} else {
							Card card = Deck.getInstance().getCard(suit, rank);
							// Cards already held are skipped, so the candidate is always a new
							// card.
							if (!cards.contains(card)) {
								cards.add(card);
								initCardStatusData();
								checkForStraights();
								checkForSets();
								loadMatrices(pMatch);
								int discValue = getSimpleDiscardValue();

								// Ties are accepted, so among equally good candidates the last one
								// tried wins.
								if (discValue <= bestDiscValue) {
									bestCard = card;
									bestDiscValue = discValue;
									// A royal straight ends the search at once with this
									// candidate.
									if (pMatch.hasRoyalStraight(this)) {
										// The candidate is removed before the labelled break,
										// since the break skips the removal below.
										cards.remove(card);
										break suitLoop;
									}
								}

								cards.remove(card);
							}
						}
					}
				}
			}
		}

		LogUtil.i("BEST POSSIBLE CARD IS: " + bestCard);
		LogUtil.i("POSITION IS: " + jokerPos);

		joker.simulatedCard = bestCard;
		// The joker goes back at its old index. findJokerPos returns 0 when no joker is found.
		cards.add(jokerPos, joker);
	}

	public int countStraightsSize() {
		int tot = 0;
		for (ArrayList<Card> straight : straights) {
			tot += straight.size();
		}
		return tot;
	}

	private void checkForSets() {
		for (int j = 0; j < matrix[0].length; j++) {
			ArrayList<String> values = new ArrayList<String>(7);
			for (int i = 0; i < matrix.length; i++) {
				if (matrix[i][j] != 0) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (i + 1 < matrix.length) {
						next = matrix[i + 1][j];
					}
					// Unlike the straight scan, a short run is not cleared at a gap. Cards of one
					// rank in non-adjacent suits still collect into one set, for example suits 0,
					// 2 and 3.
					if (next == 0) {
						if (values.size() >= 3) {
							saveSet(values, sets);
							values.clear();
						}
					}
				}
			}
		}
	}

	private void checkForStraights() {
		for (int i = 0; i < matrix.length; i++) {
			ArrayList<String> values = new ArrayList<String>(7);
			for (int j = 0; j < matrix[i].length; j++) {
				if (matrix[i][j] != 0) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (j + 1 < matrix[i].length) {
						next = matrix[i][j + 1];
					}
					// For example, a row holding columns 2, 3 and 4 with column 5 empty saves one
					// straight of three when it reaches column 4. A lone pair at columns 7 and 8
					// is cleared.
					if (next == 0) {
						if (values.size() >= 3) {
							saveStraight(values, straights);
							values.clear();
						} else {
							values.clear();
						}
					}
				}
			}
		}
	}

	private void loadDiscardedCards() {
		for (Card card : cards) {
			boolean found = false;
			for (ArrayList<Card> straight : straights) {
				if (straight.contains(card)) {
					found = true;
				}
			}

			for (ArrayList<Card> set : sets) {
				if (set.contains(card)) {
					found = true;
				}
			}

			if (!found) {
				discardedCards.add(card);
			}
		}
		Collections.sort(discardedCards, Card.getComparator(Card.SortParameter.RANK));
	}

	private void saveStraight(ArrayList<String> values, ArrayList<ArrayList<Card>> straights) {
		ArrayList<Card> straight = new ArrayList<Card>();
		for (String s : values) {
			String[] suitRank = s.split(",");
			int suite = Integer.valueOf(suitRank[0]);
			int rank = Integer.valueOf(suitRank[1]) + 1;
			// Converts the column back to a rank: column plus one. Without eights, ranks 8 to 10
			// shift up by two, so column 7 becomes rank 10.
			if ((rank == 8 || rank == 9 || rank == 10) && !Cache.WITH_EIGHTS) {
				rank += 2;
			}
			// Every held card with that suit and rank is added, so equal cards would all join the
			// straight.
			for (Card card : cards) {
				if (card.getRank().value == rank && card.getSuit().value == suite) {
					straight.add(card);
				}
			}
		}
		straights.add(straight);
	}

	private void saveSet(ArrayList<String> values, ArrayList<ArrayList<Card>> sets) {
		ArrayList<Card> set = new ArrayList<Card>();
		for (String s : values) {
			String[] suitRank = s.split(",");
			int suite = Integer.valueOf(suitRank[0]);
			int rank = Integer.valueOf(suitRank[1]) + 1;
			if ((rank == 8 || rank == 9 || rank == 10) && !Cache.WITH_EIGHTS) {
				rank += 2;
			}
			for (Card card : cards) {
				if (card.getRank().value == rank && card.getSuit().value == suite) {
					set.add(card);
				}
			}
		}
		sets.add(set);
	}

	private void checkForInclompleteSets() {
		for (int j = 0; j < matrix[0].length; j++) {
			ArrayList<String> values = new ArrayList<String>(7);
			for (int i = 0; i < matrix.length; i++) {
				if (matrix[i][j] != 0) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (i + 1 < matrix.length) {
						next = matrix[i + 1][j];
					}
					// A pair is saved only when exactly two cells have gathered before a gap.
					// Single cells keep gathering across the gap, as in checkForSets.
					if (next == 0 && values.size() == 2) {
						saveIncompleteSet(values);
						values.clear();
					}
				}
			}
		}
	}

	private void checkForInclompleteStraights() {
		for (int i = 0; i < matrix.length; i++) {
			ArrayList<String> values = new ArrayList<String>(7);
			boolean saved = false;
			for (int j = 0; j < matrix[i].length; j++) {
				if (matrix[i][j] != 0) {
					String v = i + "," + j;
					values.add(v);
					int next = 0;
					if (j + 1 < matrix[i].length) {
						next = matrix[i][j + 1];
					}
					if (next == 0) {
						if (values.size() == 2) {
							saveIncompleteStraight(values);
							saved = true;
							values.clear();
						} else {
							values.clear();
						}
					}
				}
			}
			// saveIncompleteStraight ignores an empty list, so a row without a pair adds nothing
			// unless cells remain gathered.
			if (!saved) {
				saveIncompleteStraight(values);
			}
		}
	}

	private void saveIncompleteStraight(ArrayList<String> values) {
		ArrayList<Card> straight = new ArrayList<Card>();
		if (!values.isEmpty()) {
			for (String s : values) {
				String[] suitRank = s.split(",");
				int suite = Integer.valueOf(suitRank[0]);
				int rank = Integer.valueOf(suitRank[1]) + 1;
				if ((rank == 8 || rank == 9 || rank == 10) && !Cache.WITH_EIGHTS) {
					rank += 2;
				}
				for (Card card : cards) {
					if (card.getRank().value == rank && card.getSuit().value == suite) {
						straight.add(card);
					}
				}
			}
			incompleteStraights.add(straight);
		}

	}

	private void saveIncompleteSet(ArrayList<String> values) {
		ArrayList<Card> set = new ArrayList<Card>();
		for (String v : values) {
			Card card = getCard(v, cards);
			set.add(card);
		}
		incompleteSets.add(set);
	}

	/**
	 * Returns the first matching card, or null if the list holds none with that suit and rank.
	 */
	private Card getCard(String v, ArrayList<Card> array) {
		Card card = null;
		String[] suitRank = v.split(",");
		int suite = Integer.valueOf(suitRank[0]);
		int rank = Integer.valueOf(suitRank[1]) + 1;
		if ((rank == 8 || rank == 9 || rank == 10) && !Cache.WITH_EIGHTS) {
			rank += 2;
		}
		for (Card candidate : array) {
			if (candidate.getRank().value == rank && candidate.getSuit().value == suite) {
				card = candidate;
				break;
			}
		}
		return card;
	}

	/**
	 * Maps a grid cell back to a held card using the same column-to-rank rule as saveStraight.
	 */
	public Card findCard(int i, int j) {
		Card card = null;
		int suite = i;
		int rank = j + 1;
		if ((rank == 8 || rank == 9 || rank == 10) && !Cache.WITH_EIGHTS) {
			rank += 2;
		}
		for (Card candidate : cards) {
			if (candidate.getRank().value == rank && candidate.getSuit().value == suite) {
				card = candidate;
				break;
			}
		}
		return card;
	}

	/**
	 * Moves straight cards to the front, then set cards, then the discarded cards in the chosen
	 * order. Each swap sends the displaced card to where the moved card was.
	 */
	public void sortCardsByStraights(Order pOrder) {
		try {
			int pos = 0;
			for (ArrayList<Card> cardsStr : straights) {
				for (Card card : cardsStr) {
					int origPos = cards.indexOf(card);
					Collections.swap(cards, pos, origPos);
					pos++;
				}
			}
			for (ArrayList<Card> cardsSets : sets) {
				for (Card card : cardsSets) {
					int origPos = cards.indexOf(card);
					Collections.swap(cards, pos, origPos);
					pos++;
				}
			}
			orderRegularArray(pOrder, discardedCards);
			for (Card card : discardedCards) {
				int origPos = cards.indexOf(card);
				Collections.swap(cards, pos, origPos);
				pos++;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same as sortCardsByStraights, but sets come before straights.
	 */
	public void sortCardsBySets(Order pOrder) {
		try {
			int pos = 0;
			for (ArrayList<Card> cardsSets : sets) {
				for (Card card : cardsSets) {
					int origPos = cards.indexOf(card);
					Collections.swap(cards, pos, origPos);
					pos++;
				}
			}
			for (ArrayList<Card> cardsStr : straights) {
				for (Card card : cardsStr) {
					int origPos = cards.indexOf(card);
					Collections.swap(cards, pos, origPos);
					pos++;
				}
			}
			orderRegularArray(pOrder, discardedCards);
			for (Card card : discardedCards) {
				int origPos = cards.indexOf(card);
				Collections.swap(cards, pos, origPos);
				pos++;
			}
		} catch (Exception e) {
		}
	}

	public int getCardPos(Card pCard) {
		int i = 0;
		for (Card card : cards) {
			if (card.equals(pCard)) {
				break;
			}
			i++;
		}
		// Returns cards.size() when the card is absent.
		return i;
	}

	public boolean isDiscaredCard(Card coladoCard) {
		boolean result;
		for (Card card : discardedCards) {
			if (card.equals(coladoCard)) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	public boolean hasFullSet() {
		boolean result;
		for (ArrayList<Card> set : sets) {
			// True when every set has four or more cards, and also when there are no sets at all.
			if (set.size() < 4) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}

	private boolean hasJoker() {
		boolean result;
		for (Card card : cards) {
			if (card.isJoker()) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	public Card findJoker() {
		Card card = null;
		for (Card candidate : cards) {
			if (CardSuit.JOKER.equals(candidate.suit)) {
				card = candidate;
				break;
			}
		}
		return card;
	}

	public int findJokerPos() {
		int pos = 0;
		for (Card card : cards) {
			if (CardSuit.JOKER.equals(card.suit)) {
				return pos;
			}
			pos++;
		}
		return 0;
	}

	public int findCardPos(Card pCard) {
		int pos = 0;
		for (Card card : cards) {
			// Only the suit is compared, so this returns the position of the first held card of
			// the same suit, or 0 if none.
			if (pCard.suit.equals(card.suit)) {
				return pos;
			}
			pos++;
		}
		return 0;
	}

	protected int[] getListsSizes(ArrayList<ArrayList<Card>> lists) {
		// Room for two sizes only; entries beyond the number of lists stay 0.
		int[] sizes = { 0, 0 };
		int j = 0;
		for (ArrayList<Card> list : lists) {
			sizes[j] = list.size();
			j++;
		}
		return sizes;
	}

	public int getStraightHolePos(ArrayList<Card> cards) {
		Card prev = null;
		// Walks from the end and returns the index just after the first break in consecutive
		// ranks. For example, ranks 3, 4, 6, 7 give 2. A fully consecutive list gives 0.
		for (int i = cards.size() - 1; i >= 0; i--) {
			Card card = cards.get(i);
			if (prev == null) {
				prev = card;
			} else if (Math.abs(prev.getRank().getValue() - card.getRank().getValue()) == 1) {
				prev = card;
			} else {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Pairs are found in this user's grid and hand, then moved to the front of the list passed in.
	 * A pair card missing from that list makes the swap throw, and the exception is ignored.
	 */
	public void orderByPairs(ArrayList<Card> array) {
		try {
			incompleteSets = new ArrayList<ArrayList<Card>>();
			checkForInclompleteSets();
			int pos = 0;
			for (ArrayList<Card> cardsStr : incompleteSets) {
				for (Card card : cardsStr) {
					int origPos = array.indexOf(card);
					Collections.swap(array, pos, origPos);
					pos++;
				}
			}
		} catch (Exception e) {
		}
	}

	public void orderRegularArray(Order pOrder, ArrayList<Card> cards) {
		switch (pOrder) {
		case PAIRS:
			orderByPairs(cards);
			break;
		case RANKSUIT:
			// Sorting by suit after rank gives suit groups with ascending ranks inside each,
			// because Collections.sort is stable.
			Collections.sort(cards, Card.getComparator(Card.SortParameter.RANK));
			Collections.sort(cards, Card.getComparator(Card.SortParameter.SUIT));
			break;
		case RANK:
			Collections.sort(cards, Card.getComparator(Card.SortParameter.RANK));
			break;
		case SUIT:
			Collections.sort(cards, Card.getComparator(Card.SortParameter.SUIT));
			break;
		default:
			break;
		}
	}

	/**
	 * Later matches replace earlier ones, so a card in both a straight and a set returns the set.
	 * Returns null if the card is in neither.
	 */
	public ArrayList<Card> getContainingGame(Card card) {
		ArrayList<Card> array = null;
		for (ArrayList<Card> straight : straights) {
			if (straight.contains(card)) {
				array = straight;
			}
		}

		for (ArrayList<Card> set : sets) {
			if (set.contains(card)) {
				array = set;
			}
		}
		return array;
	}

	public ArrayList<String> getStringCards() {
		ArrayList<String> strCards = new ArrayList<String>();
		for (Card card : cards) {
			strCards.add(card.toString());
		}
		return strCards;
	}

	public void parseCardsFromStrings(ArrayList<String> strCards, Match match) {
		for (String s : strCards) {
			String[] values = s.split("_");
			// Each string is split on underscores and read as rank then suit. The card is removed
			// from the shared deck so the deck no longer holds it.
			Card c = Deck.getInstance().findCard(CardSuit.valueOf(values[1]), CardRank.valueOf(values[0]), match);
			cards.add(c);
			Deck.getInstance().cards.remove(c);
		}
	}

	private void joinStraights() {
		if (straights.size() >= 2) {
			ArrayList<Card> straightOne = straights.get(0);
			ArrayList<Card> straightTwo = straights.get(1);
			// Merging is tried only when the first two straights share a suit.
			if (straightOne.get(0).getSuit().equals(straightTwo.get(0).getSuit())) {

				ArrayList<Card> finalStraight = new ArrayList<Card>();

				Card maxCard = null;
				for (ArrayList<Card> straight : straights) {
					if (maxCard == null) {
						maxCard = straight.get(straight.size() - 1);
						finalStraight.addAll(straight);
					} else {
						Card strMaxCard = straight.get(straight.size() - 1);
						Card strMinCard = straight.get(0);
						// maxCard stays the first straight's top card. For example, oros 1, 2, 3
						// and a straight starting at 5 with a joker last give a diff of 2. The
						// joker becomes the 4, moves between them, and one straight of oros
						// results.
						int diff = Math.abs(maxCard.getRank().getValue() - strMinCard.getRank().getValue());
						if (diff == 2 && strMinCard.getSuit().equals(maxCard.getSuit()) && strMaxCard.isJoker()) {
							Card card = Deck.getInstance().getCard(maxCard.suit, CardRank.getCardRank(maxCard.getRank().getValue() + 1));
							strMaxCard.simulatedCard = card;
							straight.remove(strMaxCard);
							finalStraight.add(strMaxCard);
							finalStraight.addAll(straight);
						} else {
							// Any straight that does not fit empties the merge, and the straights
							// are then left unchanged.
							finalStraight.clear();
						}
					}
				}

				if (!finalStraight.isEmpty()) {
					straights.clear();
					straights.add(finalStraight);
				}
			}
		}
	}

	public static enum SortParameter {
		POINTS, STATUS
	}

	private static class UserComparator implements Comparator<User> {

		private SortParameter parameter;

		private UserComparator(SortParameter parameter) {
			this.parameter = parameter;
		}

		@Override
		public int compare(User o1, User o2) {
			int i = 0;
			switch (parameter) {
			case POINTS:
				// Higher tour points sort first; for example, 30 and 50 give 20, placing the
				// 50-point user ahead.
				i = o2.tourPoints - o1.tourPoints;
				break;
			case STATUS:
				// Connected users who are not playing score -1, playing users 0 and others 1. Idle
				// connected users sort first and disconnected users last.
				i = (o1.playing ? 0 : (o1.connected ? -1 : 1)) - (o2.playing ? 0 : (o2.connected ? -1 : 1));
				break;
			default:
				break;
			}
			return i;
		}
	}
}
