/*
 * Stand-in for the Facebook SDK session states.
 */
package com.facebook;

public enum az {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	/**
	 * @return Whether the session is open.
	 */
	public boolean a() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	/**
	 * @return Whether the session is closed.
	 */
	public boolean b() {
		return this == CLOSED;
	}
}
