package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Retained state holder to save the last weather forecasts that were retrieved before a configuration change.
 * <p>
 * This provides the restored state to a new activity instance before it has been resumed
 * that way you can immediately populate the views with the data.
 */
final class WeatherRetainedState {

	public ArrayList results;
}
