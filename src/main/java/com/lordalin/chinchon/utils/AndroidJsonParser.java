package com.lordalin.chinchon.utils;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.chinchon.interfaces.IJsonParser;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.WebData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to deal with the JSON parser in Android
 */
public class AndroidJsonParser implements IJsonParser {

	/**
	 * Transform a Profile object into a JSON string
	 */
	@Override
	public String parseProfile(Profile p) {
		String profileJson;
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		profileJson = json.toJson(p);
		return profileJson;
	}

	/**
	 * Generate a Profile object from a JSON string
	 */
	@Override
	public Profile parseProfileFromJson(String prof) {
		Profile profile;
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		profile = json.fromJson(Profile.class, prof);
		return profile;
	}

	/**
	 * Update a Profile JSON string with the information provided
	 */
	@Override
	public String updateProfileField(String profile, String key, String value) {
		try {
			JSONObject jsonProfile = new JSONObject(profile);
			jsonProfile.put(key, value);
			profile = jsonProfile.toString();
		} catch (Exception e) {

		}
		return profile;
	}

	/**
	 * Generate a WebData object from JSON string
	 */
	@Override
	public WebData parseWebDataFromJson(String webData) {
		WebData data = null;
		try {
			data = new WebData();

			JSONObject mainObject = new JSONObject(webData);

			if (mainObject.has("data")) {
				String value = "" + mainObject.get("data");
				data.data = removeQuotes(value);
			}

			if (mainObject.has("type")) {
				String value = "" + mainObject.get("type");
				data.type = removeQuotes(value);
			}
			if (mainObject.has("value")) {
				String value = "" + mainObject.get("value");
				data.value = removeQuotes(value);
			}

			if (mainObject.has("from")) {
				String value = "" + mainObject.get("from");
				data.from = removeQuotes(value);
			}

			if (mainObject.has("player")) {
				String value = "" + mainObject.get("player");
				data.player = removeQuotes(value);
			}

			if (mainObject.has("extra")) {
				String value = "" + mainObject.get("extra");
				data.extra = removeQuotes(value);
			}

		} catch (Exception e) {
			LogUtil.e(e);
			data = null;
		}
		return data;
	}

	/**
	 * Remove the first and final quotes of a string
	 * 
	 * @param val
	 *            String that should change
	 * @return String without first and final quotes
	 */
	private String removeQuotes(String val) {
		try {
			if (val.substring(0, 1).equals("\"")) {
				val = val.substring(1, val.length() - 1).trim();
				val = val.replace("\\", "");
			}
		} catch (Exception e) {

		}
		return val;
	}

	/**
	 * Transform a WebData object into a JSON string
	 */
	@Override
	public String parseWebData(WebData p) {
		String webDataJson = null;

		try {
			JSONObject object = new JSONObject();
			object.put("data", p.data);
			object.put("type", p.type);
			object.put("value", p.value);
			object.put("from", p.from);
			object.put("player", p.player);
			object.put("extra", p.extra);

			webDataJson = object.toString();
		} catch (JSONException e) {

		}

		return webDataJson;
	}

	/**
	 * Converts a String to be valid to be send to the WebView
	 * 
	 * @param data
	 *            String to be converter
	 * @return Valid string
	 */
	@Override
	public String convertString(String data) {
		try {
			JSONObject object = new JSONObject(data);
			data = object.toString();
		} catch (JSONException e) {

		}
		return data;
	}

	/**
	 * Returns an string list containing the values of an string map
	 * 
	 * @param pCallbackValue
	 *            String map
	 * @return List corresponding to the values on the string map
	 */
	@Override
	public List<String> getStringList(String pCallbackValue) {
		List<String> values = new ArrayList<String>();
		try {
			String json = pCallbackValue.replaceAll(",+", ",");
			String last = json.substring(json.length() - 1);
			String first = json.substring(0, 1);
			if (",".equals(first)) {
				json = json.substring(1, json.length());
			}

			if (",".equals(last)) {
				json = json.substring(0, json.length() - 1);
			}

			json = "[" + json + "]";

			JsonValue jsonArray = new JsonReader().parse(json);

			Iterator<JsonValue> iterator = jsonArray.iterator();
			while (iterator.hasNext()) {
				JsonValue strProfile = iterator.next();
				values.add(strProfile.toString());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return values;
	}

	@Override
	public String parse(String prof) {
		return null;
	}

	@Override
	public String getUpdateProfileJson(HashMap<String, Object> map) {
		String json = null;
		try {

			JSONObject jsonData = new JSONObject();
			for (String key : map.keySet()) {
				jsonData.put(key, String.valueOf(map.get(key)));
			}
			json = jsonData.toString();
		} catch (JSONException e) {

		}
		return json;
	}

	@Override
	public String getPendingJson(String email, String lang) {
		String json = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("email", email);
			obj.put("lang", Profile.getProfile().lang);
			json = obj.toString();
		} catch (Exception e) {

		}
		return json;
	}

	@Override
	public List<String> getStringArray(String pCallbackValue) {
		List<String> values = new ArrayList<String>();
		try {
			String json = pCallbackValue.replaceAll(",+", ",");
			String last = json.substring(json.length() - 1);
			String first = json.substring(0, 1);
			if (",".equals(first)) {
				json = json.substring(1, json.length());
			}

			if (",".equals(last)) {
				json = json.substring(0, json.length() - 1);
			}

			json = "[" + json + "]";

			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject strProfile = jsonArray.getJSONObject(i);
				String v = strProfile.toString();
				values.add(v);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}

		return values;
	}
}
