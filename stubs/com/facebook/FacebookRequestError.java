/*
 * Stand-in for the Facebook SDK error of a Graph request.
 */
package com.facebook;

public final class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
