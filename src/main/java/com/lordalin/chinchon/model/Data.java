/*
 * Holds a match id, a key and two email ids; toJson writes them as standard JSON with libGDX,
 * while toString shows only matchId.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Data {

	public String key;
	public String matchId;
	public String emailId;
	public String oppEmailId;

	public Data() {
		super();
	}

	public String toJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}

	@Override
	public String toString() {
		return this.matchId;
	}

}
