package zz.android.lib.mapquest.directions;

/**
 * Built by RouteRequest.fetchRoute. Flags default to false when absent. legs is null when the
 * array is missing or any leg fails to parse.
 */
public final class Route {
	
	public boolean hasTollRoad; 
	public boolean hasUnpaved;
	public boolean hasHighway;
	public boolean hasFerry;
	public boolean hasSeasonalClosure;
	public boolean hasCountryCross;
	/**
	 * Bounding box of the route; its corners stay zero when the response
	 * has none.
	 */
	public BoundingBox boundingBox = new BoundingBox(); 
	/**
	 * Overall travel time; -1 when missing.
	 */
	public int time;
	/**
	 * A string representation of the travel time.
	 */
	public String formattedTime;
	/**
	 * Overall distance in the requested unit; -1 when missing.
	 */
	public double distance;
	/**
	 * Session ID (optional).
	 */
	public String sessionId;
	// Route: end.
				
	/**
	 * The legs of the route between each pair of locations.
	 */
	public Leg[] legs;
}
