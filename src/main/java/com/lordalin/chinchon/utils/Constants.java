/*
 * Holds one shared string constant, PREFS_UPDATE_PUBLIC_TOURNY, for reuse across classes.
 */
package com.lordalin.chinchon.utils;

public class Constants {

	public static final String PREFS_UPDATE_PUBLIC_TOURNY = "prefs_update_public_tourny";
}
