/*
 * Power-ups, one of which can be drawn at random.
 */
package com.lordalin.chinchon.enums;

import com.badlogic.gdx.math.MathUtils;
import com.lordalin.chinchon.utils.Cache;

public enum PowerUp {
	ARMED_GAME, PENALIZED_POINTS, TWENTY_CUT, LIMIT_CUT, FIVE_STRAIGHT, ALWAYS_TEN, JOKER;

	public static PowerUp getRandom() {
		int random = MathUtils.random(values().length - 1);
		// Each retry is a fresh draw, so with Cache.WITH_JOKER false, JOKER is never returned and
		// the call ends once any of the other six comes up.
		return (!Cache.WITH_JOKER && values()[random].equals(JOKER)) ? getRandom() : values()[random];
	}
}
