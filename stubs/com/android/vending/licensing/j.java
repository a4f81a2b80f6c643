/*
 * Stand-in for the callback interface of the Google Play licensing library.
 */
package com.android.vending.licensing;

public interface j {
	/** The application may run. */
	void a();

	/** The application may not run. */
	void b();

	/** The check could not be made. */
	void a(k errorCode);
}
