package zz.android.lib.mapquest.directions;

/**
 * Both corners start at 0,0 and stay there unless the response supplies them.
 */
public final class BoundingBox {
	
	/**
 	 * Latitude/longitude of the bounding box's upper-left corner.
	 */
	public LatLng upperLeft = new LatLng();

	/**
 	 * Latitude/longitude of the bounding box's lower-right corner.
	 */
	public LatLng lowerRight = new LatLng();
}
