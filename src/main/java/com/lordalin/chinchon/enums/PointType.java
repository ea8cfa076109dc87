/*
 * Categories under which points can be recorded or awarded to a player.
 */
package com.lordalin.chinchon.enums;

public enum PointType {
	WON, CURRENT_POINTS, COMPLETED_GAME, BETTER_RANKING, MULTIPLAYER_MODE, ROYAL_STRAIGHT, ZAPATERO;

}
