package zz.android.lib.mapquest.directions;

/**
 * One leg of a route, between two of the requested locations. Filled by RouteRequest.fetchRoute:
 * flags default to false, absent numbers become -1 and absent strings null. maneuvers is null
 * when the array is missing or any maneuver fails to parse.
 */
public final class Leg {

	public boolean hasTollRoad;
	public boolean hasUnpaved;
	public boolean hasHighway;
	public boolean hasFerry;
	public boolean hasSeasonalClosure;
	public boolean hasCountryCross;
	/**
	 * Travel time of the leg; -1 when missing.
	 */
	public int time;
	/**
	 * A string representation of the travel time.
	 */
	public String formattedTime;
	/**
	 * Distance of the leg in the requested unit; -1 when missing.
	 */
	public double distance;
	/**
	 * Leg index value in sequence; -1 when missing.
	 */
	public int index;
	/**
	 * The maneuvers of the leg.
	 */
	public Maneuver[] maneuvers;
}
