/*
 * Decides when the current fix is good enough to forward without the user. With GPS enabled it
 * forwards once accuracy is 10 m or better or 120 runs have passed; with network it needs 300 m or
 * 20 runs. Otherwise it reposts itself one second later. Forwarding stops the service, adds the
 * fix to targetIntent, starts it and finishes the activity.
 */
package com.evnevo.travel.bulgaria;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import zz.android.lib.location.LocationService;

final class CheckLocationRunnable implements Runnable {
	final LocationActivity activity;
	/**
	 * Adds 1000 per run rather than measuring real time, and is never reset, so extra runs posted
	 * after new fixes also advance it.
	 */
	private int elapsedMillis;

	CheckLocationRunnable(LocationActivity activity) {
		this.activity = activity;

		this.elapsedMillis = 0;
	}

	@Override
	public final void run() {
		LocationManager locationManager = (LocationManager) this.activity
				.getSystemService(Context.LOCATION_SERVICE);
		boolean timedOut;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			timedOut = this.elapsedMillis >= 120000;
			boolean accurateEnough = this.activity.currentLocation.getAccuracy() <= 10.0F;

			if ((timedOut) || (accurateEnough)) {
				Intent serviceIntent = new Intent(this.activity,
						LocationService.class);
				this.activity.stopService(serviceIntent);

				this.activity.targetIntent.putExtra(
						"zz.android.mobilebulgaria.LOCATION",
						this.activity.currentLocation);
				this.activity.startActivity(this.activity.targetIntent);
				this.activity.finish();

				return;
			}
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			timedOut = this.elapsedMillis >= 20000;
			boolean accurateEnough = this.activity.currentLocation.getAccuracy() <= 300.0F;

			if ((timedOut) || (accurateEnough)) {
				Intent serviceIntent = new Intent(this.activity,
						LocationService.class);
				this.activity.stopService(serviceIntent);

				this.activity.targetIntent.putExtra(
						"zz.android.mobilebulgaria.LOCATION",
						this.activity.currentLocation);
				this.activity.startActivity(this.activity.targetIntent);
				this.activity.finish();

				return;
			}
		} else {
			// No provider enabled: stop checking
			return;
		}
		this.elapsedMillis += 1000;
		this.activity.handler.postDelayed(this, 1000L);
	}
}
