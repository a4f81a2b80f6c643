/*
 * Proceed button handler. It forwards the current fix to the target intent at once, without
 * waiting for the accuracy checks, and finishes the activity.
 */
package com.evnevo.travel.bulgaria;

import android.view.View;

final class ProceedListener implements View.OnClickListener {
	final LocationActivity activity;

	ProceedListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.targetIntent.putExtra(
				"zz.android.mobilebulgaria.LOCATION",
				this.activity.currentLocation);
		this.activity.startActivity(this.activity.targetIntent);
		this.activity.finish();
	}
}
