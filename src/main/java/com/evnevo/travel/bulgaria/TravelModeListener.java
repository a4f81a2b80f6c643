/*
 * Item listener for mode dialog 3006. It turns the chosen row into a dirflg letter on the
 * activity, closes the dialog and starts directions from currentLocation to destination.
 */
package com.evnevo.travel.bulgaria;

import android.content.DialogInterface;

final class TravelModeListener implements DialogInterface.OnClickListener {
	final GoogleDirectionsActivity activity;

	TravelModeListener(GoogleDirectionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			this.activity.travelMode = "d";
			break;
		case 1:
			this.activity.travelMode = "b";
			break;
		case 2:
			this.activity.travelMode = "w";
			break;
		}

		this.activity.dismissDialog(3006);
		this.activity.openDirections(this.activity.currentLocation, this.activity.destination);
	}
}
