/*
 * Error screen for a missing internet connection.
 */
package com.evnevo.travel.bulgaria.errors;

import com.evnevo.travel.bulgaria.R;

public class ErrorInternetActivity extends ErrorActivity {

	@Override
	protected String errorMessage() {
		return getString(R.string.dialog_no_internet);
	}
}
