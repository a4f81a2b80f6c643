/*
 * Binder holding a LocationService reference that code in this package can read.
 */
package zz.android.lib.location;

import android.os.Binder;

public final class LocationBinder extends Binder {
	
	final LocationService service;

	public LocationBinder( LocationService service ) {
		this.service = service;
	}
	
}
