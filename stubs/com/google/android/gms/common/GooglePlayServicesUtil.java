/*
 * Stand-in for the Google Play services utility: gives the legal-notice text of the map
 * stand-in, which uses no third-party map data.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/**
	 * @return The legal notices of the map renderer.
	 */
	public static String b(final Context context) {
		return "Map data: stand-in renderer, no third-party notices.";
	}
}
