/*
 * Holds card ranks with a numeric value and a localized name, both fetched when the enum loads;
 * value 0 marks the joker. getCardRank maps a number back to its rank, and getValue gives the
 * counting value, which depends on Cache.WITH_EIGHTS.
 */
package com.lordalin.chinchon.enums;

import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Tools;

public enum CardRank {
	ONE(1, Tools.getString("one")), TWO(2, Tools.getString("two")), THREE(3, Tools.getString("three")), FOUR(4, Tools.getString("four")), FIVE(5, Tools.getString("five")), SIX(6, Tools.getString("six")), SEVEN(7, Tools.getString("seven")), EIGHT(8, Tools.getString("eight")), NINE(9, Tools.getString("nine")), TEN(10, Tools.getString("ten")), ELEVEN(11, Tools.getString("eleven")), TWELVE(12, Tools.getString("twelve")), JOKER(
		0, Tools.getString("joker"));

	public String			text;
	public int				value;


	private CardRank(int pValue, String pText) {
		text = pText;
		value = pValue;
	}


	/**
	 * Returns null for any number outside 0 to 12.
	 */
	public static CardRank getCardRank(int val) {
		for (CardRank rank : CardRank.values()) {
			if (val == rank.value) { return rank; }
		}
		return null;
	}


	/**
	 * Reads the flag on every call, so changing it takes effect at once; with WITH_EIGHTS false,
	 * TEN counts 8 and TWELVE counts 10, so values follow seven without a gap.
	 */
	public int getValue() {
		int val = value;

		// If we use a decks of 40 instead of 48, eliminate number culda ocho, sota and caballer count for chinchon
		if ((value == 10 || value == 11 || value == 12) && !Cache.WITH_EIGHTS) {
			val -= 2;
		}

		return val;
	}
}
