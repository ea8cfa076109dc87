/*
 * Holds emoticons with a text form, where only the first three have non-empty text. getRandom
 * picks any constant uniformly and falls back to SURPRISE if picking throws.
 */
package com.lordalin.chinchon.enums;

import com.badlogic.gdx.math.MathUtils;

public enum Emoticon {
	SURPRISE(":D"), SMILE(":)"), SAD(":("), ANGRY(""), SAINT(""), ENVY(""), HEART(""), MUTE(""), TONG(""), GLASSES(""), FLUSH(""), WINK(""), VERY_SAD(""), TIRED(""), SWEAT(""), VOMIT(""), SLEEP(""), SUN("");

	public String	text;


	private Emoticon(String text) {
		this.text = text;
	}


	public static Emoticon getRandom() {
		Emoticon emoticon;

		try {
			// MathUtils.random(n) includes n, so length minus one reaches every index.
			int rnd = MathUtils.random(values().length - 1);
			emoticon = values()[rnd];
		} catch (Exception e) {
			emoticon = SURPRISE;
		}

		return emoticon;
	}
}
