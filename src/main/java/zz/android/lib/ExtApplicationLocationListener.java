package zz.android.lib;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class ExtApplicationLocationListener implements LocationListener {
	final ExtApplication application;

	ExtApplicationLocationListener(ExtApplication application) {
		super();

		this.application = application;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 **/
	@Override
	public final void onLocationChanged(Location location) {
		// Null updates are ignored.
		if (location != null) {
			// A reported accuracy of 0 means none, so it never counts as more accurate. A reset
			// location has accuracy 0, so it is replaced through the zero-coordinate test.
			double accuracy = location.getAccuracy();

			// übernehmen, wenn genauer, noch keine Position vorliegt oder neuer vom selben Provider
			if ((accuracy > 0 && accuracy < this.application.lastLocation.getAccuracy()) || this.application.lastLocation.getLatitude() == 0 || this.application.lastLocation.getLongitude() == 0
					|| (this.application.lastLocation.getProvider().equals(location.getProvider()) && this.application.lastLocation.getTime() < location.getTime())) {

				// Stores a copy, so later changes to the delivered object do not reach
				// lastLocation. The worker reads this field every 200 ms.
				synchronized (this.application.lastLocation) {
					this.application.lastLocation = new Location(location);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 **/
	@Override
	public final void onProviderDisabled(String provider) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 **/
	@Override
	public final void onProviderEnabled(String provider) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 **/
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
