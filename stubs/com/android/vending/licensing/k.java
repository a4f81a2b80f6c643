/*
 * Stand-in for the error codes of the Google Play licensing library.
 */
package com.android.vending.licensing;

public enum k {
	INVALID_PACKAGE_NAME,
	NON_MATCHING_UID,
	NOT_MARKET_MANAGED,
	CHECK_IN_PROGRESS,
	INVALID_PUBLIC_KEY,
	MISSING_PERMISSION
}
