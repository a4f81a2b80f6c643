/*
 * Stand-in for the Google Maps v2 marker: keeps its position and title and whether its info
 * window (the title bubble) is shown.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	public final LatLng position;
	public final String title;
	public boolean infoWindowShown;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(final MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
