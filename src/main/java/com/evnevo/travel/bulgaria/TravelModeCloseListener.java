/*
 * Close button of mode dialog 3006. It dismisses the dialog and finishes the activity without
 * opening directions, which ends the flow.
 */
package com.evnevo.travel.bulgaria;

import android.content.DialogInterface;

final class TravelModeCloseListener implements DialogInterface.OnClickListener {
	final GoogleDirectionsActivity activity;

	TravelModeCloseListener(GoogleDirectionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.dismissDialog(3006);
		this.activity.finish();
	}
}
