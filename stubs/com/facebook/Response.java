/*
 * Stand-in for the Facebook SDK answer to a Graph request.
 */
package com.facebook;

public final class Response {
	private final FacebookRequestError error;

	Response(final FacebookRequestError error) {
		this.error = error;
	}

	/**
	 * @return The error, or null when the request succeeded.
	 */
	public FacebookRequestError getError() {
		return error;
	}
}
