/*
 * Handles the two broadcasts from LocationService. A new fix is stored on the activity and, if
 * less than two minutes old, shown in the four text views with proceed enabled; in both cases the
 * check runnable is restarted. A providers-disabled broadcast replaces the activity with the
 * location error screen.
 */
package com.evnevo.travel.bulgaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.evnevo.travel.bulgaria.errors.ErrorLocationActivity;

final class LocationReceiver extends BroadcastReceiver {
	final LocationActivity activity;

	LocationReceiver(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("zz.android.lib.location.NEW_LOCATION".equals(action)) {
			Bundle extras = intent.getExtras();
			// The fix is stored even when stale, so the check runnable and the proceed button
			// always work with the latest one received.
			this.activity.currentLocation = ((Location) extras.get("zz.android.lib.location.EXTRA_LOCATION"));

			long nowMillis = System.currentTimeMillis();
			long locationMillis = this.activity.currentLocation.getTime();
			long diffMillis = nowMillis - locationMillis;

			// Freshness is measured from the fix's own timestamp. A fix from 90 s ago (90000 ms)
			// is shown, while one from 150 s ago (150000 ms) is not.
			if (diffMillis < 120000L) {
				this.activity.latitudeView.setText(String.format(this.activity
						.getString(R.string.location_found_latitude_value),
						this.activity.currentLocation
								.getLatitude()));
				this.activity.latitudeView.setVisibility(View.VISIBLE);
				this.activity.longitudeView.setText(String.format(
						this.activity
								.getString(R.string.location_found_longitude_value),
						this.activity.currentLocation
								.getLongitude()));
				this.activity.longitudeView.setVisibility(View.VISIBLE);
				this.activity.accuracyView.setText(String.format(
						this.activity
								.getString(R.string.location_found_accuracy_value),
						this.activity.currentLocation
								.getAccuracy()));
				this.activity.accuracyView.setVisibility(View.VISIBLE);
				// The kk pattern gives a 24-hour clock.
				this.activity.timeView.setText(String.format(this.activity
						.getString(R.string.location_found_time_value),
						DateFormat.format("kk:mm:ss",
								this.activity.currentLocation.getTime())
								.toString()));
				this.activity.timeView.setVisibility(View.VISIBLE);

				this.activity.proceedButton.setEnabled(true);
			} else {
				// A stale fix is removed as a sticky broadcast, so it is not delivered again when
				// the receiver is next registered.
				this.activity.removeStickyBroadcast(intent);
			}
			// Removing before posting keeps a single check chain running, however many fixes
			// arrive.
			this.activity.handler
					.removeCallbacks(this.activity.checkLocationRunnable);
			this.activity.handler.post(this.activity.checkLocationRunnable);
		} else if ("zz.android.lib.location.PROVIDERS_DISABLED".equals(action)) {
			Intent errorIntent = new Intent(
					this.activity.getApplicationContext(),
					ErrorLocationActivity.class);
			this.activity.startActivity(errorIntent);
			this.activity.finish();
		}
	}
}
