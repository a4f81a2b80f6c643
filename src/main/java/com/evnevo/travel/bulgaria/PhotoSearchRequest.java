package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Holds photo items fetched for a geographical area.
 */
final class PhotoSearchRequest {
	/**
	 * Fetched photo items.
	 */
	@SuppressWarnings(value = {})
	public ArrayList items;
	
	/**
	 * Bounding rectangle.
	 */
	@SuppressWarnings(value = {})
	public double minLatitude;
	/**
	 * Together with the latitudes, these form the rectangle; nothing checks that min is not above
	 * max.
	 */
	@SuppressWarnings(value = {})
	public double minLongitude;
	@SuppressWarnings(value = {})
	public double maxLatitude;
	@SuppressWarnings(value = {})
	public double maxLongitude;
	
	/**
	 * The name of the geographical area.
	 */
	@SuppressWarnings(value = {})
	public String title;
	
	/**
	 * Fields are assigned directly; items and title start null.
	 */
	PhotoSearchRequest() {
		// Nothing.
	}
}
