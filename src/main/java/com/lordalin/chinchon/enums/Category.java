/*
 * Ten levels, LEVEL_0 to LEVEL_9, with no data or behaviour beyond their names and ordinals.
 */
package com.lordalin.chinchon.enums;

public enum Category {
	LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9;

}
