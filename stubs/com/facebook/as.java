/*
 * Stand-in for the Facebook SDK request to open a session: no login screen is shown, so the
 * fragment it is made for is not kept.
 */
package com.facebook;

import android.support.v4.app.Fragment;

public final class as {
	au callback;

	public as(final Fragment fragment) {
	}

	/**
	 * Sets the callback that follows the session once it is opened.
	 * @return This request.
	 */
	public as b(final au callback) {
		this.callback = callback;
		return this;
	}
}
