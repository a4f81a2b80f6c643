/*
 * Reads and writes update state in the private "update" SharedPreferences file, which
 * UpdateManager and the download task also use. Each setter commits at once, synchronously. The
 * two date setters store a fixed fallback date when given an empty string.
 */
package zz.android.lib.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdatePreferences {
	
	/**
	 * Stored under "isNewVersion"; UpdateManager.reset writes false here.
	 */
	public static void saveNewVersionFlag(final Context context, final boolean newVersionFlag) {
		final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("isNewVersion", newVersionFlag);
	    editor.commit();
	}
	
	/**
	 * Gives 0 when no priority has been stored.
	 */
	public static int getPriority(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return prefs.getInt("priority", 0);
    }
	
	/**
	 * Gives an empty string when none is stored; the download task uses this value both as the
	 * file name and as the expected hash.
	 */
	public static String getApkMd5(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return prefs.getString("apkMd5", "");
    }
	
	/**
     * Saves the date of the last check for updates.
     *
     * @param context the application context
     * @param dateString the date string in yyyy-MM-dd format
     */
    public static void setLastCheck(final Context context, final String dateString) {
        String date = dateString;
        // An empty string, such as the one passed by UpdateManager.reset, is replaced by the fixed
        // date 2010-01-01.
        if (dateString.equals("")) {
            date = "2010-01-01";
        }
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastCheck", date);
        editor.commit();
    }
    
    /**
     * Uses the same empty-string fallback as setLastCheck; postponeUpdate writes the next day's
     * date here.
     */
    public static void setPostponeDate(final Context context, final String dateString) {
        String date = dateString;
        if (dateString.equals("")) {
            date = "2010-01-01";
        }
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("postponeDate", date);
        editor.commit();
    }

}
