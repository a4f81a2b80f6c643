/*
 * Stand-in for the Google Maps v2 camera position.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps the four values exactly as given, unlike the Maps SDK, which rejects a null target or a
 * tilt outside 0 to 90.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
