package com.lordalin.chinchon.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Spanish deck the game is played with: 40 cards, 48 when playing with eights and nines, plus one joker when
 * playing with it. It keeps the stock the players draw from and the cards covered in the discard pile.
 */
public class Deck {

	private static final int	HAND_SIZE	= 7;

	private static Deck			instance;

	// Cards left in the stock.
	public List<Card>			cards;
	// Cards covered in the discard pile, back to the stock when it runs out.
	public List<Card>			discardedCards;
	// Every card in play this round, wherever it is.
	private List<Card>			mPack;


	private Deck() {
		cards = new ArrayList<Card>();
		discardedCards = new ArrayList<Card>();
		mPack = new ArrayList<Card>();
	}


	public static Deck getInstance() {
		if (instance == null) {
			instance = new Deck();
		}
		return instance;
	}


	/**
	 * Builds a new pack for the round with the cards in play and puts all of them in the stock.
	 */
	public void loadDeck() {
		mPack.clear();
		for (CardSuit suit : CardSuit.getSuits()) {
			for (CardRank rank : CardRank.values()) {
				if (isInPlay(rank)) {
					mPack.add(createCard(suit, rank));
				}
			}
		}
		if (Cache.WITH_JOKER) {
			mPack.add(createCard(CardSuit.JOKER, CardRank.JOKER));
		}

		cards.clear();
		cards.addAll(mPack);
		discardedCards.clear();
	}


	/**
	 * Once the stock has run out, the covered discards are shuffled and become the new stock.
	 */
	public void initDeck() {
		if (cards.isEmpty() && !discardedCards.isEmpty()) {
			LogUtil.i("Stock is empty. Shuffling " + discardedCards.size() + " discarded cards into it.");
			for (Card card : discardedCards) {
				card.simulatedCard = null;
				card.colado = false;
			}
			cards.addAll(discardedCards);
			discardedCards.clear();
			Collections.shuffle(cards);
		}
	}


	/**
	 * Deals seven cards to each player, one at a time starting with the hand player. A saved single player game gets
	 * its players' cards back instead.
	 */
	public void dealCards(Match match) {
		match.user.cards.clear();
		match.opponent.cards.clear();

		GameState savedGame = null;
		if (Tools.isSingleplayer(match.mode) && !Tools.isHtml5()) {
			savedGame = GameState.obtain();
		}

		if (savedGame != null && savedGame.cardsUser != null && savedGame.cardsOpponent != null) {
			LogUtil.i("Dealing the cards of the saved game");
			match.user.parseCardsFromStrings(savedGame.cardsUser, match);
			match.opponent.parseCardsFromStrings(savedGame.cardsOpponent, match);
			Collections.shuffle(cards);
		} else {
			dealHardcodedCards(match.user, match);
			Collections.shuffle(cards);

			User first = match.user;
			User second = match.opponent;
			if (match.handUser == match.opponent) {
				first = match.opponent;
				second = match.user;
			}
			while ((first.cards.size() < HAND_SIZE || second.cards.size() < HAND_SIZE) && !cards.isEmpty()) {
				if (first.cards.size() < HAND_SIZE) {
					first.cards.add(cards.remove(0));
				}
				if (second.cards.size() < HAND_SIZE && !cards.isEmpty()) {
					second.cards.add(cards.remove(0));
				}
			}
		}

		logCards(match);
	}


	/**
	 * Looks for the card of the match with the given suit and rank: in the stock, the discard pile or the players'
	 * hands.
	 */
	public Card findCard(CardSuit suit, CardRank rank, Match match) {
		Card card = searchCard(cards, suit, rank);
		if (card == null) {
			card = searchCard(discardedCards, suit, rank);
		}
		if (card == null && match != null) {
			if (match.discardCard != null && suit.equals(match.discardCard.suit) && rank.equals(match.discardCard.rank)) {
				card = match.discardCard;
			}
			if (card == null && match.user != null) {
				card = searchCard(match.user.cards, suit, rank);
			}
			if (card == null && match.opponent != null) {
				card = searchCard(match.opponent.cards, suit, rank);
			}
		}
		if (card == null) {
			card = getCard(suit, rank);
		}
		return card;
	}


	/**
	 * Returns the deck's card with the given suit and rank, wherever it is now. A card out of play this round (an eight
	 * or a nine in a 40 cards deck) is made on the fly.
	 */
	public Card getCard(CardSuit suit, CardRank rank) {
		if (suit == null || rank == null) {
			return null;
		}
		Card card = searchCard(mPack, suit, rank);
		if (card == null) {
			card = createCard(suit, rank);
		}
		return card;
	}


	/**
	 * Draws a random card from the stock.
	 */
	public Card getRandomCard() {
		initDeck();
		if (cards.isEmpty()) {
			LogUtil.e("No cards left in the deck");
			return null;
		}
		return cards.remove(MathUtils.random(cards.size() - 1));
	}


	public void logCards(Match match) {
		LogUtil.i("***** DECK (" + cards.size() + ") *****");
		LogUtil.i(cards);
		LogUtil.i("***** DISCARDED CARDS (" + discardedCards.size() + ") *****");
		LogUtil.i(discardedCards);
		if (match != null) {
			LogUtil.i("Discard card: " + match.discardCard);
			if (match.user != null) {
				LogUtil.i("User cards: " + match.user.cards);
			}
			if (match.opponent != null) {
				LogUtil.i("Opponent cards: " + match.opponent.cards);
			}
		}
	}


	/**
	 * Takes the cards in both players' hands out of the stock.
	 */
	public void removeCards(User user, User opponent) {
		removeCards(user);
		removeCards(opponent);
	}


	private void removeCards(User user) {
		if (user != null && user.cards != null) {
			for (Card card : user.cards) {
				if (card != null) {
					cards.remove(card);
				}
			}
		}
	}


	/**
	 * Test mode only: the hardcoded cards (SUIT_RANK, comma separated) are the user's first cards, and an eighth one is
	 * the card the user draws from the deck.
	 */
	private void dealHardcodedCards(User user, Match match) {
		if (Cache.cards == null || Cache.cards.trim().isEmpty()) {
			return;
		}
		try {
			for (String value : Cache.cards.split(",")) {
				String[] values = value.trim().split("_");
				Card card = findCard(CardSuit.valueOf(values[0]), CardRank.valueOf(values[1]), match);
				cards.remove(card);
				if (user.cards.size() < HAND_SIZE) {
					user.cards.add(card);
				} else {
					Cache.deckCard = card;
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	private boolean isInPlay(CardRank rank) {
		if (CardRank.JOKER.equals(rank)) {
			return false;
		}
		return Cache.WITH_EIGHTS || !(CardRank.EIGHT.equals(rank) || CardRank.NINE.equals(rank));
	}


	private Card searchCard(List<Card> list, CardSuit suit, CardRank rank) {
		if (list != null) {
			for (Card card : list) {
				if (card != null && suit.equals(card.suit) && rank.equals(card.rank)) {
					return card;
				}
			}
		}
		return null;
	}


	private Card createCard(CardSuit suit, CardRank rank) {
		Card card = new Card(suit, rank);
		card.region = findRegion(card);
		return card;
	}


	private TextureAtlas.AtlasRegion findRegion(Card card) {
		// The joker is in the swords atlas
		CardSuit atlasSuit = card.isJoker() ? CardSuit.SWORDS : card.suit;
		String atlasName = "gfx/" + Tools.getDefFolder() + "cards_" + atlasSuit.toString().toLowerCase() + ".atlas";
		String regionName = "card-" + card.suit.toString().toLowerCase() + "-" + card.rank.value;

		TextureAtlas.AtlasRegion region = null;
		AssetManager assetManager = AssetsHandler.getInstance().assetManager;
		if (assetManager.isLoaded(atlasName, TextureAtlas.class)) {
			region = assetManager.get(atlasName, TextureAtlas.class).findRegion(regionName);
		}
		if (region == null) {
			region = AssetsHandler.getInstance().findRegion(regionName);
		}
		return region;
	}
}
