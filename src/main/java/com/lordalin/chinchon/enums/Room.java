/*
 * Three room names, Chat, Lobby and Participants, with no data or behaviour beyond the constants.
 */
package com.lordalin.chinchon.enums;

public enum Room {
	Chat, Lobby, Participants;

}
