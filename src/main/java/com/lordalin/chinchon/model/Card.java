package com.lordalin.chinchon.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;

import java.util.Comparator;

/**
 * This class represents a card in a pack. It contains rank and suit. It also contains a SortParameter enumerator that
 * will indicate which parameter to sort by for the comparator.
 */
public class Card implements Comparable<Card> {

	// Card attributes.
	public CardRank rank;
	public CardSuit suit;
	public TextureAtlas.AtlasRegion region;
	public Card simulatedCard;
	public String cardNumber;
	public boolean colado;

	/**
	 * This enumerator will define the way the cards will be sorted.
	 */
	public enum SortParameter {
		RANK, SUIT
	};

	/**
	 * Creates a card with the given suit and rank.
	 * 
	 * @param suit
	 * @param rank
	 */
	public Card(CardSuit suit, CardRank rank) {
		super();
		this.rank = rank;
		this.suit = suit;
	}

	/**
	 * Returns the rank of the card.
	 * 
	 * @return
	 */
	public CardRank getRank() {
		// In case we are dealing a joker, return the rank of the simulated card.
		return (isJoker() && simulatedCard != null) ? simulatedCard.rank : rank;
	}

	/**
	 * Updates the rank of the card.
	 */
	public void setRank(CardRank rank) {
		this.rank = rank;
	}

	/**
	 * Returns the suit of the card.
	 * 
	 * @return
	 */
	public CardSuit getSuit() {
		// In case we are dealing a joker, return the suit of the simulated card.
		return (isJoker() && simulatedCard != null) ? simulatedCard.suit : suit;
	}

	/**
	 * Returns the value of the card suit, which is always 0.
	 * 
	 * @return
	 */
	public int getSuitValue() {
		return isJoker() ? 0 : 0;
	}

	/**
	 * Updates the suit of the card.
	 */
	public void setSuit(CardSuit suit) {
		this.suit = suit;
	}

	/**
	 * Gives a string representation to that object.
	 */
	@Override
	public String toString() {
		return rank + "_" + suit;
	}

	@Override
	public boolean equals(Object o) {
		Card other = (Card) o;
		return this.rank.equals((other).rank) && this.suit.equals((other).suit);
	}

	public boolean isAssociatedCard(Group actor) {
		return actor.getName().equals(cardNumber);
	}

	/**
	 * Returns a comparator to be used from outside. This comparator will sort the cards depending on the
	 * SortParameter enumerator value.
	 * 
	 * @param param
	 * @return
	 */
	public static Comparator<Card> getComparator(final SortParameter param) {
		return new CardComparator(param);
	}

	/**
	 * Overrides the compareTo method in-order to make the card sortable in the pack.
	 * 
	 * @return an int that will indicate which card is greater.
	 */
	@Override
	public int compareTo(Card o) {
		int result = this.rank.value - o.rank.value;
		return result;
	}

	/**
	 * This comparator has been encapsuled in a private class so no one can create it.
	 */
	private static class CardComparator implements Comparator<Card> {

		private SortParameter parameter;

		private CardComparator(SortParameter parameter) {
			this.parameter = parameter;
		}

		@Override
		public int compare(Card o1, Card o2) {
			int result = 0;

			switch (this.parameter) {
			case RANK:
				result = o1.getRank().value - o2.getRank().value;
				break;

			case SUIT:
				result = o1.getSuit().value - o2.getSuit().value;
				break;

			default:
				break;
			}

			return result;
		}
	}

	/**
	 * This method will check if the current card is one of the figures.
	 * 
	 * @return
	 */
	public boolean isFigure() {
		return CardRank.ELEVEN.equals(rank) || CardRank.TWELVE.equals(rank) || CardRank.TEN.equals(rank);
	}

	/**
	 * This method will check if the current card is a joker.
	 * 
	 * @return
	 */
	public boolean isJoker() {
		return CardRank.JOKER.equals(rank);
	}
}
