/*
 * Holds a message's registration id, title, body and nested Data payload, and serialises them to
 * plain JSON with libGDX; equality depends only on the payload's oppEmailId.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public class Content {

	public String registrationId;
	public String body;
	public Data data;
	public String title;

	public Content() {
		super();
	}

	public String toJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}

	@Override
	public String toString() {
		return this.title + " - " + this.body;
	}

	@Override
	public boolean equals(Object obj) {
		// Two contents are equal when their data share an oppEmailId, so both data fields and this
		// id must be non-null.
		Content other = (Content) obj;
		return this.data.oppEmailId.equals(other.data.oppEmailId);
	}
}
