package zz.android.lib.utils;

import android.util.Log;

/**
 * Debug logging that names the method a message comes from.
 */
public final class Logger {

	private Logger() {
	}

	/**
	 * Logs "method: message" at debug level under the tag.
	 */
	public static void debug(final String tag, final String method, final String message) {
		Log.d(tag, method + ": " + message);
	}
}
