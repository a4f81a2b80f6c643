/*
 * Stand-in for the Google Maps v2 marker options: the position and the title of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;

	public MarkerOptions position(final LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(final String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}
}
