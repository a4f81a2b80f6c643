/*
 * Stand-in for the Facebook SDK answer to a Graph request.
 */
package com.facebook;

public final class am {
	private final ae request;
	private final v error;

	am(final ae request, final v error) {
		this.request = request;
		this.error = error;
	}

	/**
	 * @return The error, or null when the request succeeded.
	 */
	public v a() {
		return error;
	}

	/**
	 * @return The request answered.
	 */
	public ae b() {
		return request;
	}
}
