/*
 * Reads the language from the private "locale" preferences on the first call, falls back to "en"
 * and records that fallback, then serves the cached value on every later call.
 */
package zz.android.lib.locale;

import android.content.Context;
import android.content.SharedPreferences;

public final class LanguagePrefs {

	private static String cachedLanguage = null;
	private static boolean usingDefaultLanguage = false;

	public static String getLanguage(Context ctx) {
		if (cachedLanguage == null) {
			SharedPreferences prefs = ctx.getSharedPreferences("locale", Context.MODE_PRIVATE);
			cachedLanguage = prefs.getString("current_language", "en");
			if (!prefs.contains("current_language")) {
				usingDefaultLanguage = true;
			}
		}

		return cachedLanguage;
	}

}
