/*
 * Sends debug, info and error messages through one libGDX Logger tagged "Chinchon", but only when
 * test mode is on; the one-argument info and error variants also log when Cache.LOCALHOST is set.
 * On HTML5 those one-argument variants pass the text to the platform utility's log instead of the
 * Logger.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.Logger;

public class LogUtil {

	public static final String TAG = "Chinchon";

	/**
	 * The level is LOG_DEBUG so the Logger passes debug, info and error calls itself; the
	 * test-mode and localhost checks in each method decide what is actually written.
	 */
	private static final Logger logger = new Logger(TAG, Application.LOG_DEBUG);

	public static void d(Object value) {
		if (Configuration.testMode) {
			// value must be non-null, since toString is called on it.
			logger.debug(value.toString());
		}
	}
	
	public static void i(Object value) {
		if (Configuration.testMode || Cache.LOCALHOST) {
			if (Tools.isHtml5()) {
				ScreenManager.getPlatformUtils().log(value.toString());
			} else {
				logger.info(value.toString());
			}
		}
	}
	
	public static void e(Exception e) {
		if (Configuration.testMode || Cache.LOCALHOST) {
			if (Tools.isHtml5()) {
				ScreenManager.getPlatformUtils().log(e.toString());
			} else {
				// Passing the exception keeps its stack trace in the output, while the HTML5
				// branch logs only its toString text.
				logger.error("", e);
			}
		}
	}
	
	public static void e(Object e) {
		if (Configuration.testMode || Cache.LOCALHOST) {
			if (Tools.isHtml5()) {
				ScreenManager.getPlatformUtils().log(e.toString());
			} else {
				logger.error(e.toString());
			}
		}
	}
	
	public static void i(String tag, String message) {
		if (Configuration.testMode) {
			logger.info(message);
		}
	}
	
	public static void e(String tag, String message, Exception e) {
		if (Configuration.testMode) {
			logger.error(message, e);
		}
	}
	
	public static void e(String tag, String message) {
		if (Configuration.testMode) {
			logger.error(message);
		}
	}
	
	public static void remark(Object value) {
		if (Configuration.testMode) {
			// Any exception, such as from a null value, is caught so a banner never reaches the
			// caller as an error.
			try {
				logger.info("--------------------------");
				logger.info("--------------------------");
				logger.info("--------------------------");
				logger.info(value.toString().toUpperCase());
				logger.info("--------------------------");
				logger.info("--------------------------");
				logger.info("--------------------------");
			} catch (Exception e) {
			}
		}
	}
	
}
