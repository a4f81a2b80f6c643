/*
 * Launches the screen chosen on the home screen. Nearby places goes through LocationActivity first
 * so that the target screen receives the user's location.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.view.View;

final class HomeButtonListener implements View.OnClickListener {
	final MainActivity activity;

	HomeButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent i = null;
		switch (view.getId()) {
		// NearbyPlacesActivity is not started directly; it is wrapped as the target of
		// LocationActivity, which adds the user's fix before starting it.
		case R.id.btnNearbyPlaces:
			i = new Intent(activity.getApplicationContext(),
					LocationActivity.class);
			Intent gpsIntent = new Intent(
					this.activity.getApplicationContext(),
					NearbyPlacesActivity.class);
			i.putExtra("zz.android.mobilebulgaria.INTENT", gpsIntent);
			break;
		case R.id.btnCategories:
			i = new Intent(activity.getApplicationContext(),
					CategoryListActivity.class);
			break;
		case R.id.btnSearch:
			i = new Intent(activity.getApplicationContext(),
					QuickSearchBox.class);
			break;
		case R.id.btnInformation:
			i = new Intent(activity.getApplicationContext(),
					InformationActivity.class);
			break;
		default:
			// Any other id throws, so this listener must not be attached to other views.
			throw new RuntimeException("Unknown view id in "
					+ getClass().getName());
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}
}
