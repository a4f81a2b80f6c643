/*
 * Stand-in for the Google Maps v2 map: keeps the map type, the camera position and the markers,
 * draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/** The markers on the map, in the order they were added. */
	public final List<Marker> markers = new ArrayList<Marker>();

	private int mapType = MAP_TYPE_NORMAL;

	private CameraPosition cameraPosition;

	GoogleMap() {
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setMapType(final int mapType) {
		this.mapType = mapType;
	}

	/**
	 * @return The map type.
	 */
	public int getMapType() {
		return mapType;
	}

	/** Moves the camera. */
	public void moveCamera(final CameraUpdate update) {
		cameraPosition = update.position;
	}

	/**
	 * @return The camera position, null before the camera is first moved.
	 */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(final MarkerOptions options) {
		final Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
}
