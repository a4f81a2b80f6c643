/*
 * Stand-in for the Facebook SDK session status callback.
 */
package com.facebook;

public interface au {
	/**
	 * Called on the main thread after the state of a session changes.
	 * @param exception The error of the change, if any.
	 */
	void a(an session, az state, Exception exception);
}
