/*
 * Holds suits with a numeric value, a fixed lowercase key and a localized label from
 * Tools.getString. getSuits lists the four playing suits and leaves out JOKER.
 */
package com.lordalin.chinchon.enums;

import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public enum CardSuit {
	CLUBS(0, "clubs", Tools.getString("clubs")), GOLDS(1, "golds", Tools.getString("golds")), CUPS(2, "cups", Tools.getString("cups")), SWORDS(3, "swords", Tools.getString("swords")), JOKER(4, "joker", Tools.getString("joker"));

	public int				value;
	public String			name;
	public String			text;


	private CardSuit(int pValue, String pName, String pText) {
		value = pValue;
		name = pName;
		text = pText;
	}


	/**
	 * Builds a new list on every call, in value order 0 to 3, so a caller may modify it without
	 * affecting other callers.
	 */
	public static List<CardSuit> getSuits() {
		List<CardSuit> cards = new ArrayList<CardSuit>();
		cards.add(CLUBS);
		cards.add(GOLDS);
		cards.add(CUPS);
		cards.add(SWORDS);
		return cards;
	}
}
