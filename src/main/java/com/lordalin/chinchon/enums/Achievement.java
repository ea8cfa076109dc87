/*
 * Gives each achievement a fixed integer key from 1 to 15 in one shared static map, filled once
 * when the enum loads, so stored keys and constants can be converted both ways. getAchievement
 * looks a key up directly, while getAchievementKey scans the same map for a constant.
 */
package com.lordalin.chinchon.enums;

import java.util.HashMap;
import java.util.Iterator;

public enum Achievement {
	WIN_ZERO_POINTS, ONLY_SETS, CUPS_TROPHY, ONLY_DECK_CARDS, ONLY_STRAIGHTS, ONLY_FOUR_CARDS, SWORDS_TROPHY, ONLY_SETS_FIGURES, ONLY_DISCARDED_CARDS, CLUBS_TROPHY, ONLY_STRAIGHTS_FIGURES, FULL_STRAIGHT, ROYAL_STRAIGHT, GOLDS_TROPHY, END_OF_MAP;

	/**
	 * Public and mutable; the numbers put here are the only link between stored integers and
	 * constants, so changing a put changes what existing keys decode to.
	 */
	public static HashMap<Integer, Achievement>	achievements		= new HashMap<Integer, Achievement>();

	static {
		achievements.put(1, CUPS_TROPHY);
		achievements.put(2, GOLDS_TROPHY);
		achievements.put(3, CLUBS_TROPHY);
		achievements.put(4, SWORDS_TROPHY);
		achievements.put(5, ONLY_STRAIGHTS);
		achievements.put(6, ONLY_STRAIGHTS_FIGURES);
		achievements.put(7, ONLY_SETS);
		achievements.put(8, ONLY_SETS_FIGURES);
		achievements.put(9, ONLY_FOUR_CARDS);
		achievements.put(10, ONLY_DISCARDED_CARDS);
		achievements.put(11, ONLY_DECK_CARDS);
		achievements.put(12, ROYAL_STRAIGHT);
		achievements.put(13, WIN_ZERO_POINTS);
		achievements.put(14, END_OF_MAP);
		achievements.put(15, FULL_STRAIGHT);
	}


	/**
	 * Returns null for a key without an entry, such as 0 or 16.
	 */
	public static Achievement getAchievement(Integer value) {
		return achievements.get(value);
	}


	/**
	 * Linear search over every key; since all 15 constants are put in the static block, the
	 * fallback 1 (CUPS_TROPHY) is reached only if the map has lost that constant, and a null
	 * argument throws at ach.equals.
	 */
	public static Integer getAchievementKey(Achievement ach) {
		Iterator<Integer> iterator = achievements.keySet().iterator();
		Integer integer;

		Achievement achievement;
		while (iterator.hasNext()) {
			integer = iterator.next();

			achievement = achievements.get(integer);
			if (ach.equals(achievement)) { return integer; }
		}

		return 1;
	}
}
