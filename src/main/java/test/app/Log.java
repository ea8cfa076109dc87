/*
 * Static shim passing info messages straight to LogUtil.i.
 */
package test.app;

import com.lordalin.chinchon.utils.LogUtil;

public class Log {

	public static void i(Object pValue) {
		LogUtil.i(pValue);
	}
}
