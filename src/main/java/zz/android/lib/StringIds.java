package zz.android.lib;

import com.evnevo.travel.bulgaria.R;

/**
 * Format strings of the location screen: latitude and longitude take a double, accuracy a float
 * and time a String.
 */
public final class StringIds {
	public final static int latitudeFormatId = R.string.location_found_latitude_value;
	public final static int longitudeFormatId = R.string.location_found_longitude_value;
	public final static int accuracyFormatId = R.string.location_found_accuracy_value;
	public final static int timeFormatId = R.string.location_found_time_value;
}
