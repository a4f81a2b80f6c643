/*
 * Stand-in for the Facebook SDK helper that follows the lifecycle of an activity or fragment:
 * it makes the active session and keeps the callback registered on it while resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class be {
	private final au callback;

	/**
	 * @param activity The activity the helper follows; the stand-in session needs no context.
	 * @param callback The callback told of the state changes of the active session.
	 */
	public be(final Activity activity, final au callback) {
		this.callback = callback;
	}

	/**
	 * onCreate: makes the active session, as saved in the state if it was, when there is none.
	 */
	public void a(final Bundle savedInstanceState) {
		if (an.i() == null) {
			an.a(an.restore(savedInstanceState));
		}
	}

	/**
	 * onResume: registers the callback on the active session.
	 */
	public void a() {
		final an session = an.i();
		if (session != null && !session.callbacks.contains(callback)) {
			session.callbacks.add(callback);
		}
	}

	/**
	 * onPause: unregisters the callback from the active session.
	 */
	public void b() {
		final an session = an.i();
		if (session != null) {
			session.callbacks.remove(callback);
		}
	}

	/**
	 * onActivityResult: the stand-in starts no login or permission screen, so no result is its own
	 * and there is nothing to finish here.
	 */
	public void a(final int requestCode, final int resultCode, final Intent data) {
	}
}
