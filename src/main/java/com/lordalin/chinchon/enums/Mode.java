/*
 * Fixed set of play modes, one enum constant for each mode.
 */
package com.lordalin.chinchon.enums;

public enum Mode {
	MULTIPLAYER, EXHIBITION, SINGLEPLAYER, TOURNAMENT;

}
