/*
 * Stand-in for the Facebook SDK session. There is no Facebook to log in to: opening a session
 * succeeds and every asked permission is granted. Callbacks hear of each state change on the
 * main thread, as with the SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class Session {
	private static final String SAVED_OPENED = "com.facebook.Session.opened";
	private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";

	private static Session active;

	private SessionState state = SessionState.CREATED;

	private final ArrayList<String> permissions = new ArrayList<String>();

	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * The callback told of the state changes of a session.
	 */
	public interface StatusCallback {
		/**
		 * Called on the main thread after the state of a session changes.
		 * @param exception The error of the change, if any.
		 */
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * A request to open a session: no login screen is shown, so the fragment it is made for is not
	 * kept.
	 */
	public static final class OpenRequest {
		StatusCallback callback;

		public OpenRequest(final Fragment fragment) {
		}

		/**
		 * Sets the callback that follows the session once it is opened.
		 * @return This request.
		 */
		public OpenRequest setCallback(final StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/**
	 * A request for new permissions of an open session: no permission screen is shown, so the
	 * fragment it is made for is not kept.
	 */
	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(final Fragment fragment, final List<String> permissions) {
			this.permissions = permissions;
		}
	}

	/**
	 * @return The active session, or null.
	 */
	public static Session getActiveSession() {
		return active;
	}

	/**
	 * Makes a session the active one.
	 */
	public static void setActiveSession(final Session session) {
		active = session;
	}

	/**
	 * Saves whether a session is open, and its permissions, in a bundle.
	 */
	public static void saveSession(final Session session, final Bundle bundle) {
		if (session != null) {
			bundle.putBoolean(SAVED_OPENED, session.isOpened());
			bundle.putStringArrayList(SAVED_PERMISSIONS, session.permissions);
		}
	}

	/**
	 * @return A session as saved in the bundle, or a new one when nothing was saved.
	 */
	static Session restore(final Bundle bundle) {
		final Session session = new Session();
		if (bundle != null && bundle.getBoolean(SAVED_OPENED)) {
			session.state = SessionState.OPENED;
			session.permissions.addAll(bundle.getStringArrayList(SAVED_PERMISSIONS));
		}
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	/**
	 * @return The granted permissions.
	 */
	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Opens a new session for reading.
	 */
	public void openForRead(final OpenRequest request) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is not new.");
		}
		if (request.callback != null && !callbacks.contains(request.callback)) {
			callbacks.add(request.callback);
		}
		change(SessionState.OPENED);
	}

	/**
	 * Grants new permissions to an open session.
	 */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
		}
		permissions.removeAll(request.permissions);
		permissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Closes the session and forgets its permissions.
	 */
	public void closeAndClearTokenInformation() {
		permissions.clear();
		if (!isClosed()) {
			change(SessionState.CLOSED);
		}
	}

	/**
	 * Sets the state and tells the callbacks registered now, on the main thread.
	 */
	private void change(final SessionState newState) {
		state = newState;
		final List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (final StatusCallback callback : told) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
