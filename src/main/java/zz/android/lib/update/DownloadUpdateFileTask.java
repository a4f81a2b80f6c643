/*
 * Downloads the update package in the background and checks it. The URL and expected MD5 come from
 * the "update" preferences, and the file is written to the app's private files directory. The
 * background work runs downloadFile, which updates the progress field and calls publishProgress
 * after each chunk, so a subclass can read getProgress on the UI thread. When the file's MD5
 * matches, its absolute path is kept in apkFilePath and saved under "apkFile". The Boolean result
 * tells subclasses whether the file can be used.
 */
package zz.android.lib.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zz.android.lib.utils.Logger;
import zz.android.lib.utils.Md5Utils;

/**
 * Class responsible for downloading the update file.
 */
public class DownloadUpdateFileTask extends AsyncTask
        {
    /**
     * Used both to read the preferences and to open the output file, so the file lands in
     * getFilesDir.
     */
    private final Context context;
    /**
     * Percent from 0 to 100, written by the background thread and read through getProgress.
     */
    private int progress;
    /**
     * Stays null unless the MD5 check passes.
     */
    private String apkFilePath;

    @Override
    protected Object doInBackground(final Object... args) {
        return downloadFile();
    }

    public DownloadUpdateFileTask(final Context context) {
        this.context = context;
    }

    protected final int getProgress() {
        return progress;
    }

    protected final String getApkFilePath() {
        return apkFilePath;
    }

    /**
     * Any exception along the way ends in the catch block, and an MD5 mismatch skips the success
     * branch; both leave the result false.
     */
    private Boolean downloadFile() {
        boolean fileDownloaded = false;
        HttpURLConnection con = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            final SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
            final String apkUrl = prefs.getString("apkUrl", "");

            // The expected MD5 doubles as the file name, so a stored hash "abc" gives the file
            // "abc.apk".
            final String apkFileName = UpdatePreferences.getApkMd5(context) + ".apk";
            final String apkFileMd5 = UpdatePreferences.getApkMd5(context);

            // An empty stored URL has no protocol, so this constructor throws, and the result is
            // false.
            final URL downloadUrl = new URL(apkUrl);
            con= (HttpURLConnection) downloadUrl.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();

            final File rootDir = context.getFilesDir();
            // openFileOutput with the same name writes into getFilesDir, so this File points at
            // the file being written and is hashed later.
            final File newApkFile = new File(rootDir, apkFileName);

            // World readable so that the package installer can open the downloaded file
            fileOutput = context.openFileOutput(apkFileName, Context.MODE_WORLD_READABLE);

            inputStream = con.getInputStream();
            // This is -1 when the server sends no content length.
            final int totalSize = con.getContentLength();
            int downloadedSize = 0;

            final byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at the end of the stream, which ends the loop.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // Without a content length (-1) the share is unknown and stays 0
                final float fraction = totalSize > 0 ? (float) downloadedSize / totalSize : 0;
                // For example, 512 of 2048 bytes gives a fraction of 0.25 and a progress of 25.
                progress = (int) (fraction * 100);
                publishProgress();
            }
            // The stream is closed before hashing, so every written byte is in the file that
            // Md5Utils reads.
            fileOutput.close();

            final String tempApkFileMd5 = Md5Utils.md5OfFile(newApkFile.getAbsoluteFile());
            // On a mismatch the file stays on disk, but apkFilePath stays null and the result
            // stays false.
            if (apkFileMd5.equals(tempApkFileMd5)) {
                apkFilePath = newApkFile.getAbsolutePath();
                final SharedPreferences.Editor newEditor = prefs.edit();
                newEditor.putString("apkFile", newApkFile.getAbsolutePath());
                // commit writes synchronously, which runs here on the background thread.
                newEditor.commit();
                fileDownloaded = true;
            }

        } catch (final Exception e) {
            Logger.debug("DownloadUpdateFileTask", "doInBackground", "Exception: " + e);
        } finally {
            // Closed on every exit, also after an error mid-transfer
            try {
                if (fileOutput != null) fileOutput.close();
                if (inputStream != null) inputStream.close();
            } catch (final IOException e) {
            }
            if (con != null) con.disconnect();
        }

        return fileDownloaded;
    }
}
