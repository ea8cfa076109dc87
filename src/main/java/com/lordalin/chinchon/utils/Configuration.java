/*
 * Mutable static settings shared app-wide: flags, the aouthToken string and the chosen Provider.
 */
package com.lordalin.chinchon.utils;

import com.lordalin.chinchon.enums.Provider;

public class Configuration {

	public static boolean testMode = false;
	public static boolean isFullVersion = false;
	public static boolean embedFacebook = false;
	public static String aouthToken;
	public static Provider provider;
}
