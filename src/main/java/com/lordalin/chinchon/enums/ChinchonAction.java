/*
 * Fixed set of moves a round can involve, from drawing to ending it.
 */
package com.lordalin.chinchon.enums;

public enum ChinchonAction {
	PICK_FROM_DECK, PICK_FROM_DISCARD, DISCARD, COLADO, END_ROUND;

}
