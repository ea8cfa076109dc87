/*
 * Declares JSON conversions for the game. Profile and WebData are turned into strings and parsed
 * back from them, request strings are built from ids or a HashMap of fields, file text becomes
 * string lists, and a single profile field is updated inside an existing JSON string.
 */
package com.lordalin.chinchon.interfaces;

import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.WebData;

import java.util.HashMap;
import java.util.List;

public interface IJsonParser {

	public String parse(String from);

	public String parseProfile(Profile profile);

	public String getPendingJson(String didFacebookid, String opponentFacebookId);

	public List<String> getStringArray(String readFile);

	public List<String> getStringList(String readFile);
	
	public Profile parseProfileFromJson(String from);

	public String parseWebData(WebData data);

	public String getUpdateProfileJson(HashMap<String, Object> params);
	
	public WebData parseWebDataFromJson(String from);

	public String updateProfileField(String json, String field, String newValue);

	public String convertString(String from);
	
}
