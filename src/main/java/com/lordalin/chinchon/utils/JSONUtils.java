/*
 * Builds WebData messages. The type field gets the enum constant's name, and the payload goes into
 * value or data depending on the method; other fields keep their defaults.
 */
package com.lordalin.chinchon.utils;

import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.model.WebData;

public class JSONUtils {

	public static WebData getObject(MessageType pType, String pValue) {
		WebData webData = new WebData();
		webData.type = pType.name();
		webData.value = pValue;
		return webData;
	}

	public static WebData getObjectData(MessageType pType, String pData) {
		WebData webData = new WebData();
		webData.type = pType.name();
		webData.data = pData;
		return webData;
	}
}
