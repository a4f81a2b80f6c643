/*
 * Stand-in for the Facebook SDK error of a Graph request.
 */
package com.facebook;

public final class v {
	private final String message;

	public v(final String message) {
		this.message = message;
	}

	/**
	 * @return The error message.
	 */
	public String d() {
		return message;
	}
}
