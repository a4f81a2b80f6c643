/*
 * Stand-in for the Google Analytics hit builder: collects the fields of one hit for the
 * EasyTracker. The field names are the stand-in's own.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	private MapBuilder() {
	}

	/**
	 * @return A builder of an event hit; a null label or value is kept as null.
	 */
	public static MapBuilder createEvent(final String category, final String action, final String label, final Long value) {
		final MapBuilder builder = new MapBuilder();
		builder.fields.put("hitType", "event");
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		builder.fields.put("value", value == null ? null : value.toString());
		return builder;
	}

	/**
	 * @return The fields of the hit.
	 */
	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
