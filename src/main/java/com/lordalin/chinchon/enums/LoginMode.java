/*
 * Login modes with a localized label; GOOGLE_PLAY_SERVICES shares the "email" label with EMAIL,
 * and LOGGED_OUT and EMPTY carry empty text.
 */
package com.lordalin.chinchon.enums;

import com.lordalin.chinchon.utils.Tools;

public enum LoginMode {
	FACEBOOK(Tools.getString("facebook")), GOOGLE_PLAY_SERVICES(Tools.getString("email")), EMAIL(Tools.getString("email")), GUEST(Tools.getString("guest")), LOGGED_OUT(""), EMPTY("");

	public String	text;

	private LoginMode(String t){
		text = t;
	}
}
