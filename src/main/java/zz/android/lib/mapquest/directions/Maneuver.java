package zz.android.lib.mapquest.directions;

/**
 * Filled by RouteRequest.fetchRoute. Absent numbers become -1 and absent strings null. streets or
 * signs become null when any one element fails to parse.
 */
public class Maneuver {
	/**
	 * Maneuver index value in sequence; -1 when missing.
	 */
	public int index;
	/**
	 * An integer indicating the maneuver direction; -1 when missing.
	 */
	public int direction;
	/** 
	 * A string indicating the direction.
	 */
	public String directionName;
	/**
	 * Narrative string for the maneuver.
	 */
	public String narrative;
	/**
	 * A string containing the URL of the maneuver icon.
	 */
	public String iconUrl;
	/**
	 * Distance of the maneuver; -1 when missing.
	 */
	public double distance;
	/**
	 * Maneuver time; -1 when missing.
	 */
	public int time;
	/**
	 * A string representation of the maneuver time.
	 */
	public String formattedTime;
	/**
	 * An integer indicating the maneuver attributes; -1 when missing.
	 */
	public int attributes;
	/**
	 * An integer indicating the maneuver turn type; -1 when missing.
	 */
	public int turnType;
	/**
	 * Names of the street(s) for this maneuver.
	 */
	public String[] streets;
	/**
	 * Starting location of the maneuver.
	 */
	public LatLng startPoint = new LatLng();
	/**
	 * Signs appearing on the maneuver.
	 */
	public Sign[] signs;
}
