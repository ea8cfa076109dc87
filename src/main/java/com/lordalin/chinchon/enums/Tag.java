/*
 * Five tags whose exact mixed-case spellings, as returned by name(), are their only data.
 */
package com.lordalin.chinchon.enums;

public enum Tag {
	Online
	, Lobby
	,Playing
	,Participants
	,Lobby_2
	;

}
