package zz.android.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests that return the response body as text. They go through HttpURLConnection,
 * so the proxy settings of the JVM apply. An answer outside 2xx throws an IOException.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * GETs the URL.
	 *
	 * @param url the URL
	 * @param charset the charset of the response body
	 * @return the response body
	 */
	public static String fetchText(final String url, final String charset) throws IOException {
		return request(url, charset, null);
	}

	/**
	 * GETs the URL, like {@link #fetchText(String, String)}.
	 *
	 * @param url the URL
	 * @param charset the charset of the response body
	 * @return the response body
	 */
	public static String fetchStream(final String url, final String charset) throws IOException {
		return request(url, charset, null);
	}

	/**
	 * POSTs the JSON text to the URL.
	 *
	 * @param url the URL
	 * @param charset the charset of the request and the response body
	 * @param json the request body
	 * @return the response body
	 */
	public static String postJson(final String url, final String charset, final String json) throws IOException {
		return request(url, charset, json);
	}

	/**
	 * Sends a GET, or a POST of the JSON when it is not null, and reads the whole response body.
	 */
	private static String request(final String url, final String charset, final String json) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (json != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
				final OutputStream out = connection.getOutputStream();
				out.write(json.getBytes(charset));
				out.close();
			}

			final int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}

			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString(charset);
		} finally {
			connection.disconnect();
		}
	}
}
