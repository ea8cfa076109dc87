/*
 * Fixed categories under which a denounce can be filed against someone.
 */
package com.lordalin.chinchon.enums;

public enum DenounceEnum {
	LANGUAGE, AVATAR, NAME, CHEAT;
}
