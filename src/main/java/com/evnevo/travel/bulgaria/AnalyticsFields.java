package com.evnevo.travel.bulgaria;

/**
 * Process-wide values shared by the screens and the tasks that report analytics events.
 */
public final class AnalyticsFields {

	/**
	 * Holds the cache key of the running process.
	 */
	public static final class ActivityNames {
		/**
		 * The cache key, set by whichever base activity is created first in the process; null
		 * until then.
		 */
		public static byte[] payload;
	}

	/**
	 * Event categories sent to the analytics tracker.
	 */
	public static final class AnalyticsCategory {
		public static final String NEARBY_PLACES = "Nearby Places";
		public static final String SEARCH = "Search";
		public static final String POI_DETAILS = "POI Details";
		public static final String GALLERY = "Gallery";
		public static final String DIRECTIONS = "Directions";
		public static final String WEATHER_FORECAST = "Weather Forecast";
	}
}
