/*
 * Stand-in for the Facebook SDK callback of a Graph request.
 */
package com.facebook;

public interface af {
	/**
	 * Called on the main thread with the answer to the request.
	 */
	void a(am response);
}
