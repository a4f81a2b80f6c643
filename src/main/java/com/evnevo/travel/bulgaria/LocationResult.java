/*
 * Plain holder for a location, an intent and a found flag.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.location.Location;

final class LocationResult {
	@SuppressWarnings(value={})
	public Location location;
	
	@SuppressWarnings(value={})
	public Intent intent;
	
	@SuppressWarnings(value={})
	public boolean found;
	
	LocationResult() {
		// Nothing.
	}
}
