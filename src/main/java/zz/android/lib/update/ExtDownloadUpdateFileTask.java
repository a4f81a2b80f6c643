/*
 * Shows the download from DownloadUpdateFileTask in a horizontal progress dialog on the UI thread.
 * When the download ends, it offers either installing the checked file or leaving. The host
 * activity supplies the dialog texts and the package and class of the app's launcher activity.
 * Success builds an install intent from getApkFilePath; failure calls UpdateManager.reset, starts
 * the launcher activity again and finishes the host.
 */
package zz.android.lib.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import zz.android.lib.utils.App;
import zz.android.lib.utils.Logger;

@SuppressWarnings({"rawtypes"})
final class ExtDownloadUpdateFileTask extends DownloadUpdateFileTask {
    private ProgressDialog progressDialog = null;

    // The host activity for the dialogs; its package-visible fields supply the texts and the
    // activity to restart.
    final UpdateInformationActivity activity;

    // Cancelling the progress dialog only closes it, because this listener does nothing and the
    // task is not cancelled.
    DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                }
            };

    public ExtDownloadUpdateFileTask(final UpdateInformationActivity activity,
                                     final Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading update...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    @Override
	protected final void onProgressUpdate(final Object... values) {
        // publishProgress is called without values, so the percent is read from the parent's field
        // instead of from values.
        progressDialog.setProgress(getProgress());
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // downloadFile always returns a boxed boolean, so this cast and the unboxing below get a
        // non-null value.
        final Boolean success = (Boolean) result;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (success.booleanValue()) {
            Logger.debug("UpdateInformationActivity.ExtDownloadUpdateFileTask",
                         "onPostExecute", "apkFile: " + getApkFilePath());
            // The dialog is not cancelable, so the only way out is its button, which starts the
            // install.
            new AlertDialog.Builder(activity)
                    .setMessage(activity.updateMessage)
                    .setCancelable(false)
                    .setPositiveButton(activity.installButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int id) {
                                    // Reaching this branch means the MD5 matched, so
                                    // getApkFilePath is set.
                                    final Intent intent = App.createInstallIntent(getApkFilePath());
                                    activity.startActivity(intent);
                                }
                            }).show();
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(activity.failureMessage)
                    .setCancelable(false)
                    .setPositiveButton(activity.exitButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Clears the stored update flags and dates and deletes any file saved
                            // under "apkFile" before the app starts again from its launcher
                            // activity.
                            UpdateManager.reset(activity.getApplicationContext());
                            final Intent intent = App.createComponentIntent(activity.packageName, activity.className);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }).show();
        }
    }
}
