package zz.android.lib.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class contains general information and methods for update.
 */
public final class UpdateManager {
    /** true, if there is newer version available. */
    private static boolean newVersion = false;
    /** the update priority value. */
    private static int priority;

    /**
     * @return the newVersion
     */
    public static boolean isNewVersion() {
        return newVersion;
    }

    /**
     * @param newVersion the newVersion to set
     */
    public static void setNewVersion(final boolean newVersion) {
        UpdateManager.newVersion = newVersion;
    }

    /**
     * @return the priority
     */
    public static int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public static void setPriority(final int priority) {
        UpdateManager.priority = priority;
    }

    /**
     * Sets the postpone until date.
     *
     * @param context the application context
     */
    public static void postponeUpdate(final Context context) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        UpdatePreferences.setPostponeDate(context, df.format(calendar.getTime()));
    }

    /**
     * Returns the stored new version number.
     *
     * @param context the application context
     * @return new version number
     */
    public static String getNewVersionNumber(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return prefs.getString("newVersionNumber", "");
    }

    /**
     * Returns saved priority value.
     *
     * @param context the application context
     * @return saved priority value
     */
    public static int readPriority(final Context context) {
        return UpdatePreferences.getPriority(context);
    }

    /**
     * Returns the stored Brief Description.
     *
     * @param context the application context
     * @return the stored Brief Description
     */
    public static String getBriefDescription(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return prefs.getString("briefDesc", "");
    }

    /**
     * Returns the stored Full Description.
     *
     * @param context the application context
     * @return the stored Full Description
     */
    public static String getFullDescription(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        return prefs.getString("fullDesc", "");
    }

    /**
     * Reset the update environment.
     *
     * @param context the application context.
     */
    public static void reset(final Context context) {
        UpdateManager.newVersion = false;
        UpdateManager.priority = 0;
        UpdatePreferences.saveNewVersionFlag(context, false);
        UpdatePreferences.setLastCheck(context, "");
        UpdatePreferences.setPostponeDate(context, "");

        final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        final String apkFile = prefs.getString("apkFile", "");
        if (!apkFile.equals("")) {
            final File file = new File(apkFile);
            context.deleteFile(file.getName());
        }
    }
}
