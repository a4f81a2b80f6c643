/*
 * Stand-in for the Flurry analytics SDK: records what it is given in public static fields a test
 * can read, sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	/**
	 * One logged event: its id and its parameters (null when none were given).
	 */
	public static final class Event {
		public final String id;
		public final Map<String, String> parameters;

		Event(final String id, final Map<String, String> parameters) {
			this.id = id;
			this.parameters = parameters;
		}
	}

	/** Every logged event, in order. Tasks log from worker threads, so the list is synchronized. */
	public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

	/** Contexts whose session is open: a start adds one, an end removes it. */
	public static final List<Context> sessions = Collections.synchronizedList(new ArrayList<Context>());

	/** The last value given to setReportLocation. */
	public static volatile boolean reportLocation;

	/** The last API key given to onStartSession. */
	public static volatile String apiKey;

	private FlurryAgent() {
	}

	public static void setReportLocation(final boolean reportLocation) {
		FlurryAgent.reportLocation = reportLocation;
	}

	public static void onStartSession(final Context context, final String apiKey) {
		FlurryAgent.apiKey = apiKey;
		sessions.add(context);
	}

	public static void onEndSession(final Context context) {
		sessions.remove(context);
	}

	public static void logEvent(final String eventId) {
		events.add(new Event(eventId, null));
	}

	public static void logEvent(final String eventId, final Map<String, String> parameters) {
		events.add(new Event(eventId, new HashMap<String, String>(parameters)));
	}
}
