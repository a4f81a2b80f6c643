/*
 * Stand-in for the Facebook SDK helper that follows the lifecycle of an activity or fragment:
 * it makes the active session and keeps the callback registered on it while resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	/**
	 * @param activity The activity the helper follows; the stand-in session needs no context.
	 * @param callback The callback told of the state changes of the active session.
	 */
	public UiLifecycleHelper(final Activity activity, final Session.StatusCallback callback) {
		this.callback = callback;
	}

	/**
	 * Makes the active session, as saved in the state if it was, when there is none.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(Session.restore(savedInstanceState));
		}
	}

	/**
	 * Registers the callback on the active session.
	 */
	public void onResume() {
		final Session session = Session.getActiveSession();
		if (session != null && !session.callbacks.contains(callback)) {
			session.callbacks.add(callback);
		}
	}

	/**
	 * Unregisters the callback from the active session.
	 */
	public void onPause() {
		final Session session = Session.getActiveSession();
		if (session != null) {
			session.callbacks.remove(callback);
		}
	}

	/**
	 * The stand-in starts no login or permission screen, so no result is its own and there is
	 * nothing to finish here.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}
}
