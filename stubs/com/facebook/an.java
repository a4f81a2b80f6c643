/*
 * Stand-in for the Facebook SDK session. There is no Facebook to log in to: opening a session
 * succeeds and every asked permission is granted. Callbacks hear of each state change on the
 * main thread, as with the SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class an {
	private static final String SAVED_OPENED = "com.facebook.an.opened";
	private static final String SAVED_PERMISSIONS = "com.facebook.an.permissions";

	private static an active;

	private az state = az.CREATED;

	private final ArrayList<String> permissions = new ArrayList<String>();

	final List<au> callbacks = new ArrayList<au>();

	/**
	 * @return The active session, or null.
	 */
	public static an i() {
		return active;
	}

	/**
	 * Makes a session the active one.
	 */
	public static void a(final an session) {
		active = session;
	}

	/**
	 * Saves whether a session is open, and its permissions, in a bundle.
	 */
	public static void a(final an session, final Bundle bundle) {
		if (session != null) {
			bundle.putBoolean(SAVED_OPENED, session.a());
			bundle.putStringArrayList(SAVED_PERMISSIONS, session.permissions);
		}
	}

	/**
	 * @return A session as saved in the bundle, or a new one when nothing was saved.
	 */
	static an restore(final Bundle bundle) {
		final an session = new an();
		if (bundle != null && bundle.getBoolean(SAVED_OPENED)) {
			session.state = az.OPENED;
			session.permissions.addAll(bundle.getStringArrayList(SAVED_PERMISSIONS));
		}
		return session;
	}

	/**
	 * @return Whether the session is open.
	 */
	public boolean a() {
		return state.a();
	}

	/**
	 * @return Whether the session is closed.
	 */
	public boolean b() {
		return state.b();
	}

	public az c() {
		return state;
	}

	/**
	 * @return The granted permissions.
	 */
	public List<String> f() {
		return permissions;
	}

	/**
	 * Opens a new session for reading.
	 */
	public void a(final as request) {
		if (state != az.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is not new.");
		}
		if (request.callback != null && !callbacks.contains(request.callback)) {
			callbacks.add(request.callback);
		}
		change(az.OPENED);
	}

	/**
	 * Grants new permissions to an open session.
	 */
	public void a(final ar request) {
		if (!a()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
		}
		permissions.removeAll(request.permissions);
		permissions.addAll(request.permissions);
		change(az.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Closes the session and forgets its permissions.
	 */
	public void g() {
		permissions.clear();
		if (!b()) {
			change(az.CLOSED);
		}
	}

	/**
	 * Sets the state and tells the callbacks registered now, on the main thread.
	 */
	private void change(final az newState) {
		state = newState;
		final List<au> told = new ArrayList<au>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (final au callback : told) {
					callback.a(an.this, newState, null);
				}
			}
		});
	}
}
