/*
 * Fetches a URL with Apache HttpClient, buffers the response body in memory and decodes it as a
 * Bitmap. Protocol or I/O errors are caught and leave the result null. Each call creates its own
 * client and shuts it down.
 */
package zz.android.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class BitmapDownloader {
	
	/**
	 * Returns null when the request fails or BitmapFactory cannot decode the body.
	 */
	public static Bitmap download(final String url) {
		Bitmap bitmap = null;
		HttpClient httpClient = null;
		
		try {
			final HttpGet request = new HttpGet(url);
		    httpClient = new DefaultHttpClient();
		    final HttpResponse response = httpClient.execute(request);
		    final HttpEntity entity = response.getEntity();

	        // BufferedHttpEntity reads the whole body into memory, so decoding does not depend on
	        // the open connection.
	        final HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
	        bitmap = BitmapFactory.decodeStream(bufferedEntity.getContent());
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
			} finally {
				// The buffered entity holds the whole image, so the connections can go.
				if (httpClient != null) httpClient.getConnectionManager().shutdown();
			}
		
		return bitmap;
	}
}
