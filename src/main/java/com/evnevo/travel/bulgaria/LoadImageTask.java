/*
 * Loads one image for ViewImageActivity off the UI thread and hands the result back to it. The
 * background step picks a URL from the screen size and connection speed, tries the activity's byte
 * cache, and only then downloads, re-encoding the bitmap as JPEG bytes into that cache. A progress
 * indicator is shown before the work and hidden after; a null result becomes an error message,
 * while a bitmap switches the activity to its image layout. With no network the task opens
 * ErrorInternetActivity, finishes the activity and cancels itself, so onPostExecute is skipped.
 */
package com.evnevo.travel.bulgaria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ImageItem;

import java.io.ByteArrayOutputStream;

import zz.android.lib.utils.BitmapDownloader;

final class LoadImageTask extends AsyncTask<ImageItem, Void, Bitmap> {
    final ViewImageActivity activity;
    
    LoadImageTask(final ViewImageActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        this.activity.hideProgress();
        // Null here stands for any failure in doInBackground: no parameter, undecodable cached
        // data or a download exception.
        if (result == null) {
            this.activity.showMessage(this.activity.getString(R.string.error_loading_image));
        } else {
            this.activity.showImageLayout();
            this.activity.showImage(result);
        }
    }
    
    @Override
    protected Bitmap doInBackground(ImageItem... params) {
        // Only the first ImageItem is used; an empty call yields null and so the error message.
        if (params.length <= 0)
            return null;
        
        ImageItem item = params[0];
        Bitmap bitmap = null;
        final DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean needHDImage = false;
        // Either dimension reaching 1000 pixels is enough, e.g. 1080x1920 needs HD while 800x480
        // does not.
        if (metrics.widthPixels >= 1000 || metrics.heightPixels >= 1000) {
            needHDImage = true;
        }
        
        boolean bandwidthPermitsHD = false;
        TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int networkType = telephonyManager.getNetworkType();
            // Only these four mobile types allow HD; every other type falls through to the Wi-Fi
            // check below.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // Try getting the HD image only if network type allows it
                    bandwidthPermitsHD = true;
                    break;
            }
        }
        String url = "";
        
        // Wi-Fi is only consulted when the mobile network is not fast enough
        if (!bandwidthPermitsHD) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            bandwidthPermitsHD = networkInfo.isConnected();
        }
        if (needHDImage && bandwidthPermitsHD) {
            // Large screen on a fast connection: load the original image
            url = String.format("http://static.panoramio.com/photos/original/%s.jpg", item.getPhotoId());
        } else {
            // The size keywords are rewritten in this order so "mini_square" becomes "medium"
            // before the bare "square" rule runs, which avoids producing "mini_medium"; a path
            // containing "thumbnail" ends up with "medium" in its place.
            url = item.getUrl().replace("thumbnail", "medium").replace("small", "medium").replace("mini_square", "medium").replace("square", "medium").replace("original", "medium");
        }
        
        if (isCancelled())
            return null;
        
        try {
            // The cache is keyed by the final URL, so the HD and medium variants of one photo are
            // stored separately; a cache error or undecodable bytes fall through to a download.
            byte[] buffer = (byte[]) this.activity.cache.get(url);
            if (buffer != null) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                if (bitmap != null)
                    return bitmap;
            }
        } catch (Exception ex) {
        }
        if (!this.activity.isNetworkAvailable()) {
            Intent i = new Intent(activity, ErrorInternetActivity.class);
            this.activity.startActivity(i);
            this.activity.finish();
            cancel(true);
            return null;
        }
        this.activity.notifyDownloading();
        try {
            bitmap = BitmapDownloader.download(url);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(CompressFormat.JPEG, 100, out);
                // Entries are kept for seven days, 7 * 86,400,000 = 604,800,000 ms, and the stored
                // bytes are the bitmap re-encoded as JPEG at quality 100.
                this.activity.cache.put(url, out.toByteArray(), 7 * DateUtils.DAY_IN_MILLIS);
            }
        } catch (Exception ex) {
            MyApplication.logException(ex);
            bitmap = null;
        }
        return bitmap;
    }
}
