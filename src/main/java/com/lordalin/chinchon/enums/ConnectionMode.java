/*
 * The two transports a game connection can be set to use.
 */
package com.lordalin.chinchon.enums;

public enum ConnectionMode {
	REDIS, BLUETOOTH;

}
