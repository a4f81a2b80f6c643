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
	
	public static Bitmap download(final String url) {
		Bitmap bitmap = null;
		HttpClient mHttpClient = null;
		
		try {
			final HttpGet mHttpRequest = new HttpGet(url);
		    mHttpClient = new DefaultHttpClient();
		    final HttpResponse mHttpResponse = mHttpClient.execute(mHttpRequest);
		    final HttpEntity mHttpEntity = mHttpResponse.getEntity();

	        final HttpEntity bufHttpEntity = new BufferedHttpEntity(mHttpEntity);
	        bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
			} catch (final ClientProtocolException e) {
			} catch (final IOException e) {
			} finally {
				// The buffered entity holds the whole image, so the connections can go.
				if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
			}
		
		return bitmap;
	}
}
