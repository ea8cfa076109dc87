package com.lordalin.chinchon.model;

import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.PowerUp;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

public class Match {
	private Profile mMyProfile = Profile.getProfile();
	
	public boolean isYou(User pUser) {
		// If game is BT, the player only has its local profile information saved,
		// so the local profile is compared against the key
		if (Tools.isBluetooth(mode))
			return mMyProfile.emailId.equals(this.emailPrefsKey);
		else
			return pUser.profile.emailId.equals(this.emailPrefsKey);
	}
	
	public void newRound() {
		this.userTurn = true;
		this.ended = false;
		this.totalHands = 0;
		this.userAbandoned = false;
		this.opponentAbandoned = false;
		this.reachedDisconnectedMax = false;
		this.userDisconnected = false;
		this.userFirstDiscard = false;
		this.opponentFirstDiscard = false;
		this.userWinner = false;
		this.user.cards.clear();
		this.opponent.cards.clear();
		Deck.getInstance().loadDeck();
	}
	
	public void newMatch() {
		this.userAbandoned = false;
		this.opponentAbandoned = false;
		this.reachedDisconnectedMax = false;
		this.userDisconnected = false;
		this.userFirstDiscard = false;
		this.opponentFirstDiscard = false;
		this.totalHands = 0;
		this.userTurn = true;
		this.ended = false;
		this.userWinner = false;
		this.user.royalStraight = false;
		this.opponent.royalStraight = false;
		this.opponent.currentPoints = 0;
		this.user.currentPoints = 0;
		this.opponent.totalPoints = 0;
		this.user.totalPoints = 0;
		this.user.cards.clear();
		this.opponent.cards.clear();
		Deck.getInstance().loadDeck();
	}
	
	public boolean isUserTurn() {
		return this.userTurn;
	}
	
	public boolean isOpponentTurn() {
		return !isUserTurn();
	}
	
	public boolean isUserWinner() {
		// Check total points: user can have less points than
		// opponent and still lose if one of them has abandoned,
		// disconnected too much or left the app
		boolean userWonPoints = user.totalPoints < opponent.totalPoints;
		
		boolean abandoned = userAbandoned || reachedDisconnectedMax || this.userDisconnected;
		
		return (userWonPoints || this.opponentAbandoned || this.userWinner) && !abandoned;
	}

	public boolean checkIfUserWon() {
		LogUtil.i("checkIfUserWon: Opponent abandoned: " + this.opponentAbandoned);
		return (opponent.totalPoints >= this.totalPoints) && (user.totalPoints < opponent.totalPoints)|| this.opponentAbandoned || this.userWinner;
	}
	
	public void changeTurns() {
		this.userTurn = !this.userTurn;
	}
	
	public int calculatePoints(Match pMatch, User pPlayer) {
		int points = pPlayer.getDiscardValue(pMatch);
		
		// With the ALWAYS_TEN power-up, a human player whose points
		// are within the minimum cut always gets a 10 points cut
		if (points <= this.getMinCut() && this.isPowerUp(PowerUp.ALWAYS_TEN) && pPlayer.isHuman()) {
			LogUtil.i("ALWAYS_TEN POWER UP! Returning -10");
			points = -10;
			
		// Only check the other power-ups when the points = 0,
		// otherwise the player hasn't won the round, so no -20
		// cut apply
		} else if (points == 0 && isRoundWinner(pPlayer)) {
			boolean royalJokerStraight = hasRoyalJokerStraight(pPlayer);
			
			// If the player won the cut by performing a
			// royal straight + joker, award him with half the match total points
			if (royalJokerStraight) {
				points = -this.totalPoints * 1/2;
			// TWENTY_CUT case
			} else if(this.isPowerUp(PowerUp.TWENTY_CUT) && pPlayer.isHuman()){
				LogUtil.i("TWENTY_CUT POWER UP! Returning -20");
				points = -20;
			// Otherwise -10
			} else {
				points = -10;
			}				
		}
		
		return points;
	}
	
	/**
	 * Checks for a 7 cards straight with no card
	 * being a Joker or colado.
	 * 
	 * @param pPlayer - the player to check the straight for
	 * @return whether the player has a royal straight
	 */
	public boolean hasRoyalStraight(User pPlayer) {
		boolean hasRoyalStraight = false;
		
		// Make sure player has straights
		if (pPlayer.straights != null && !pPlayer.straights.isEmpty()) {
			
			for(ArrayList<Card> straight : pPlayer.straights) {
			
				// Check the straight is a 7 cards one
				if (straight.size() == 7) {
					
					hasRoyalStraight = true;
					
					for(Card card : straight) {
						// If any of the cards in the Straight is Colado or a Joker,
						// break
						if (card.isJoker() || card.colado) {
							hasRoyalStraight = false;
							break;
						}
					}
					break;
				}
			}
		}
		
		return hasRoyalStraight;
	}
	
	/**
	 * Checks for a 7 cards straight containing a Joker
	 * before any colado card.
	 * 
	 * @param pPlayer - the player to check the straight for
	 * @return whether the player has a royal straight + joker
	 */
	public boolean hasRoyalJokerStraight(User pPlayer) {
		boolean hasRoyalJokerStraight = false;
		
		// Make sure player has straights
		if (pPlayer.straights != null && !pPlayer.straights.isEmpty()) {
			
			// For each Straight, check if it is a 7 cards straight
			for(ArrayList<Card> straight : pPlayer.straights) {
			
				// Check the straight is a 7 cards one
				if (straight.size() == 7) {
					
					for(Card card : straight) {
						// A Colado card ends the search, a Joker confirms the straight
						if (card.colado) {
							return false;
						}else if (card.isJoker()){
							return true;
						}
					}
				}
			}
		}
		
		return hasRoyalJokerStraight;
	}
	
	public User getRoundWinner() {
		return this.userWinner? this.user : this.opponent;
	}
	
	public User getRoundLoser() {
		return this.userWinner? this.opponent : this.user;
	}
	
	public boolean isRoundWinner(User pUser) {
		return getRoundWinner().equals(pUser);
	}

	public boolean isUserHand() {
		// If game is BT, the player only has its local profile information saved,
		// so the ids are different, hence the condition to compare the keys
		if (Tools.isBluetooth(mode))
			return this.handUser.profile.emailId.equals(Match.emailBluetoothPrefsKey);
		else
			return this.handUser.profile.emailId.equals(this.emailPrefsKey);
	}
	
	public void changeHandUser() {
		
		// First hand:
		if (this.handUser == null) {
			/* NOTE: The user creating the match is the host of the game (true).
			 * The other player is the opponent (false).
			 */
			if (this.iAmHost) {
				this.handUser = this.user;
				this.userTurn = true;
				LogUtil.i("Hand is: USER");
				
			} else {
				this.handUser = this.opponent;
				this.userTurn = false;
				LogUtil.i("Hand is: CPU");
			}
			
		// Subsequent hands:	
		} else {
			if (isUserHand()) {
				this.handUser = this.opponent;
				this.userTurn = false;
			} else {
				this.handUser = this.user;
				this.userTurn = true;
			}
		}
	}
	
	public boolean isMatchTooShort() {
		return !this.played && Tools.isRedis(mode);

	}
	
	public boolean isMatchOver() {
		return  (user.totalPoints >= this.totalPoints ||
				this.opponentAbandoned ||
				this.userDisconnected ||
				this.reachedDisconnectedMax ||
				this.userAbandoned ||
				opponent.totalPoints >= this.totalPoints);
	}
	
	/**
	 * A match is incomplete when any of the players abandoned
	 * or disconnected, or the disconnection threshold was reached
	 */
	public boolean isIncomplete() {
		return  (this.opponentAbandoned ||
				this.userAbandoned ||
				this.reachedDisconnectedMax ||
				this.userDisconnected);
	}
	
	/**
	 * A match is complete if either of the players
	 * has reached the total points
	 */
	public boolean isComplete() {
		return (user.totalPoints >= this.totalPoints || opponent.totalPoints >= this.totalPoints);
	}
	
	/**
	 * Checks whether several game conditions are met
	 * in order to award the player with a fantasy
	 */
	public void updateFantasies() {
		try {
			
			// Check whether the player performed only straights,
			// only sets, etc.
			if (!user.sets.isEmpty()) {
				user.onlyStraights = false;
				user.onlyStraightsFigures = false;
			}
			if (!user.straights.isEmpty()) {
				user.onlySets = false;
				user.onlySetsFigures = false;
			}
			int i=0;
			int[] sums = new int[] {0, 0, 0, 0};
			for(ArrayList<Card> cards : user.straights) {
				sums[i++] = cards.size();
				for(Card card : cards) {
					if (!card.isFigure()) {
						user.onlyStraightsFigures = false;
					}
				}
			}
			for(ArrayList<Card> cards : user.sets) {
				sums[i++] = cards.size();
				for(Card card : cards) {
					if (!card.isFigure()) {
						user.onlySetsFigures = false;
					}
				}
			}
			LogUtil.i("SUMS: " + sums);
			boolean foundFour = false;
			for(int sum : sums) {
				if (sum >= 4) {
					foundFour = true;
				}
			}
			if (!foundFour) {
				user.onlyFourCards = false;
			}
			
			// Is user's a full-straight or royal-straight?
			if(this.hasRoyalStraight(user)) {
				if (CardSuit.GOLDS.equals(user.cards.get(0).getSuit())) {
					user.royalStraightGolds = true;
				} else {
					user.fullStraight = true;
				}
			}
			
			LogUtil.i("*** FANTASIES ***");
			LogUtil.i("onlyStraightsFigures: " + user.onlyStraightsFigures);
			LogUtil.i("onlyStraights: " + user.onlyStraights);
			LogUtil.i("onlySetsFigures: " + user.onlySetsFigures);
			LogUtil.i("onlySets: " + user.onlySets);
			LogUtil.i("onlyFourCards: " + user.onlyFourCards);
			LogUtil.i("onlyDeckCards: " + user.onlyDeckCards);
			LogUtil.i("onlyDiscardedCards: " + user.onlyDiscardedCards);
			LogUtil.i("fullStraight: " + user.fullStraight);
			LogUtil.i("royalStraight: " + user.royalStraightGolds);
		} catch (Exception e) {
		}
	}
	
	public boolean isPowerUp(PowerUp pPowerUp) {
		return (currentLevel == null || currentLevel.powerUp == null)? false : pPowerUp.equals(currentLevel.powerUp);
	}
	
	public int getMinCut() {
		if (isPowerUp(PowerUp.LIMIT_CUT)) {
			return this.minCut + 5;
		} else {
			return this.minCut;
		}
	}
	
	public int getMinCutCPU() {
		if (isPowerUp(PowerUp.LIMIT_CUT)) {
			return this.minCut - 2;
		} else {
			return this.minCut;
		}
	}
	
	/**
	 * Checks for a possible Colado: whether the card can be
	 * accommodated into one of the opponent's sets or straights.
	 * A card from a game without Jokers can't be colado.
	 *
	 * @param pUser - the player owning the card
	 * @param card - the card to check
	 * @return whether the card can be colado
	 */
	public boolean checkColado(User pUser ,Card card) {
		boolean hasPartition = false;
		boolean isDiscardedCArd = pUser.isDiscaredCard(card);
		ArrayList<Card> game = pUser.getContainingGame(card);
		boolean gameHasJoker = gameHasJoker (game);
		
		// Can't colado a Joker
		if (card.isJoker()) {
			return false;
		}
		
		// The other player of the match
		User opponent;
		if (pUser.profile.emailId.equals(user.profile.emailId)){
			opponent = this.opponent;
		} else {
			opponent = user;
		}
		
		// The containing game has a Joker OR is discarded card
		if (gameHasJoker || isDiscardedCArd) {
		
			// Discover if card fits into a set of three of the same rank
			for(ArrayList<Card> cards : opponent.sets) {
				Card set = cards.get(0);
				if (set.getRank().equals(card.getRank()) && cards.size() == 3) {
					LogUtil.i("SET IS AVAILABLE FOR ACCOMODATION");
					return true;
				}
			}
			
			// Discover if card fits into a Straight
			for(ArrayList<Card> cards : opponent.straights) {
				Card min = cards.get(0);
				Card minNext = cards.get(1);
				
				Card max = cards.get(cards.size()-1);
				Card maxPrevious = cards.get(cards.size()-2);
				
				int rankDiffMin = min.getRank().getValue() - card.getRank().getValue();
				int rankDiffMinNext = minNext.getRank().getValue() - card.getRank().getValue();
				
				int rankDiffMax = card.getRank().getValue() - max.getRank().getValue();
				int rankDiffMaxPrevious = card.getRank().getValue() - maxPrevious.getRank().getValue();
				
				// It has to be one rank before
				// Successor
				if (rankDiffMin == 1 && min.getSuit().equals(card.getSuit()) ||
					rankDiffMinNext == 2 && minNext.getSuit().equals(card.getSuit())) {
					LogUtil.i("STRAIGHT IS AVAILABLE FOR ACCOMODATION AT THE BEGGINING");
					return true;
				}
				
				// It has to be one rank after
				// Predecessor
				if (rankDiffMax == 1 && max.getSuit().equals(card.getSuit()) ||
					rankDiffMaxPrevious == 2 && maxPrevious.getSuit().equals(card.getSuit())) {
					LogUtil.i("STRAIGHT IS AVAILABLE FOR ACCOMODATION AT THE END");
					return true;
				}
			}
			
		} else {
			LogUtil.i("No podes colar una carta que sea de un juego armado sin comodines!");
		}
		
		return hasPartition;
	}
	
	public boolean gameHasJoker(ArrayList<Card> pGame) {
		boolean hasJoker = false;
		
		if (pGame != null) {
			for(Card c : pGame) {
				if (c.isJoker()) {
					hasJoker = true;
					break;
				}
			}
		}
		
		return hasJoker;
	}
	
	/**
	 * Checks every card discarded by the loser, in case it
	 * can join any of the opponent's armed games
	 */
	public boolean checkAnyColado(User loser) {
		boolean hasColado = false;
		
		for(Card card : loser.discardedCards ) {
			hasColado = checkColado(loser, card);
			
			if (hasColado) 
				break;
		}
		
		return hasColado;
	}
	
	public int countArmedGames(User pUser) {
		return 2;
	}
	
	public static String emailBluetoothPrefsKey;
	
	/*
	 * Auxiliary attributes, show different messages to user for the
	 * following cases:
	 */
	public boolean opponentAbandoned;
	// Whether the user left the app or not
	public boolean userAbandoned;
	public boolean reachedDisconnectedMax;
	public boolean userDisconnected;
	
	/* Whether any of the players have or not done the first discard on round */
	public boolean userFirstDiscard;
	public boolean opponentFirstDiscard;
	
	public int totalHands;
	public int totalPoints; //Total Match Points

	public int minCut = 5;
	
	public User user;
	public User opponent;
	
	// User who has hand
	public User handUser;
	
	public boolean userTurn = true;
	public boolean ended;
	
	public Card discardCard;
	public boolean withJoker;
	public boolean withEights;
	public boolean withColado;
	
	public boolean userWinner;
	
	/**Round was played, not auto finished */
	public boolean played; 
	
	// Type of match
	public Mode mode;
	
	/** Whether this device initiated the match */
	public boolean iAmHost;
	
	public String emailPrefsKey;
	
	public ConnectionMode connectionMode;
	
	// Current level being played
	public MapLevel currentLevel;
	
	public boolean penalizeOpp;
	
	// Received opponent TournamentData
	public TournamentData oppTournamentData;
	
	// Current tournament being played
	public TournamentData tournament;
	
	public ArrayList<Point> userPoints;
	
	public boolean acknoledged;
	
	public Match() {
		this.connectionMode = LocalCache.connectionMode;
		this.emailPrefsKey = Profile.getProfile().emailId;
	}
}
