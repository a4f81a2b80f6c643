/*
 * Stand-in for the Google Maps v1 map activity: a plain Activity whose subclasses say whether
 * they show a route.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/**
	 * @return Whether the map shows a route.
	 */
	protected abstract boolean isRouteDisplayed();
}
