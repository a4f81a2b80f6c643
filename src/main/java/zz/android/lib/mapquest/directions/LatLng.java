package zz.android.lib.mapquest.directions;

/**
 * Both fields stay 0.0 until a parsed value is written into them.
 */
public final class LatLng {

	/**
	 * A geographical location's latitude.
	 */
	public double lat;

	/**
	 * A geographical location's longitude.
	 */
	public double lng;
}
