/*
 * Two genders, each carrying a localized label looked up once when the enum loads.
 */
package com.lordalin.chinchon.enums;

import com.lordalin.chinchon.utils.Tools;

public enum Gender {
	MALE(Tools.getString("male")), FEMALE(Tools.getString("female"));

	public String	text;


	private Gender(String t) {
		text = t;
	}

}
