/*
 * Stand-in for Google Analytics v4's HitBuilders: a hit is the map of its parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder(String category, String action) {
			hit.put("&t", "event");
			hit.put("&ec", category);
			hit.put("&ea", action);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
