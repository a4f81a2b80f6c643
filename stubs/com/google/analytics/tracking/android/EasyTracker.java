/*
 * Stand-in for the Google Analytics tracker (one instance per process): records the activity
 * starts and stops and every hit it is given in public static fields a test can read, sends
 * nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EasyTracker {
	private static EasyTracker instance;

	/** Every hit given to send, in order. Tasks send from worker threads, so it is synchronized. */
	public static final List<Map<String, String>> sent =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Number of activities started and not yet stopped. */
	public static volatile int activeActivities;

	private EasyTracker() {
	}

	/**
	 * @param context Any context of the application.
	 * @return The tracker of the process.
	 */
	public static synchronized EasyTracker getInstance(final Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/** An activity has started. */
	public synchronized void activityStart(final Activity activity) {
		activeActivities++;
	}

	/** An activity has stopped. */
	public synchronized void activityStop(final Activity activity) {
		activeActivities--;
	}

	/** Sends a hit built by MapBuilder. */
	public void send(final Map<String, String> hit) {
		sent.add(hit);
	}
}
