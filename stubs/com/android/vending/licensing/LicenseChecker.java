/*
 * Stand-in for the checker of the Google Play licensing library. There is no licensing service
 * to ask, so it always refuses: every check answers "don't allow".
 */
package com.android.vending.licensing;

import android.content.Context;

public final class LicenseChecker {
	/**
	 * @param context The context of the application being checked.
	 */
	public LicenseChecker(final Context context) {
	}

	/**
	 * Checks the licence and answers the callback on the calling thread.
	 */
	public void checkAccess(final j callback) {
		callback.b();
	}
}
