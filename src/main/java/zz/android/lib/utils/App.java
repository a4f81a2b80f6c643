/*
 * Static helpers that read the app's version name and build two intents: one that opens an APK
 * file for installing and one that starts a named activity in a new task. None of the helpers use
 * an Activity instance.
 */
package zz.android.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class App extends Activity {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Stays an empty string when the package info cannot be found.
     */
    public static String getVersionName(final Context context) {
        String versionName = "";
        try {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public static Intent createInstallIntent(final String apkPath) {
        final Intent intentInstall = new Intent();
        // Builds a file URI from the absolute path that the download task stored.
        final Uri uri = Uri.fromFile(new File(apkPath));

        intentInstall.setAction(Intent.ACTION_VIEW);
        // The package archive MIME type lets ACTION_VIEW resolve to the package installer.
        intentInstall.setDataAndType(Uri.parse(uri.toString()), "application/vnd.android.package-archive");

        return intentInstall;
    }

    public static Intent createComponentIntent(final String packageName, final String className) {
        final Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // FLAG_ACTIVITY_NEW_TASK also lets this intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
