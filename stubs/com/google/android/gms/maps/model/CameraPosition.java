/*
 * Stand-in for the Google Maps v2 camera position. The zoom is the field c.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	/** The zoom level. */
	public final float c;
	public final float tilt;
	public final float bearing;

	public CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
		this.target = target;
		this.c = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
