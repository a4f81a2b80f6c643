/*
 * Error screen for when no location provider is enabled.
 */
package com.evnevo.travel.bulgaria.errors;

import com.evnevo.travel.bulgaria.R;

public class ErrorLocationActivity extends ErrorActivity {

	@Override
	protected String errorMessage() {
		return getString(R.string.error_location_no_provider);
	}
}
