package com.evnevo.travel.bulgaria.model;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import com.evnevo.travel.bulgaria.AnalyticsFields;
import com.evnevo.travel.bulgaria.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

import zz.android.cache.EncryptedCache;
import zz.android.lib.utils.HttpUtils;

/**
 * Client of the places web service. Every answer is kept in the encrypted cache under its kind and
 * arguments, so an answer loaded once is served without the network until it expires.
 * Kinds: 1 categories, 2 nearby places, 3 search by category, 4 search by name, 6 place details,
 * 7 weather forecast.
 */
public final class ApiClient {

	/** The base URL of the service, ending in a slash. */
	private final String baseUrl;

	/** The cache shared with the screens: same folder, same process key. */
	private final EncryptedCache cache;

	/**
	 * Instantiates a new client.
	 * 
	 * @param context the context, for the base URL setting and the cache
	 */
	public ApiClient(final Context context) {
		baseUrl = context.getString(R.string.api_base_url);
		final File folder = new File(Environment.getExternalStorageDirectory(), "MobileBulgaria/Cache");
		cache = new EncryptedCache(context, folder, AnalyticsFields.ActivityNames.payload);
	}

	/**
	 * Tells whether an answer of the kind asked without arguments (the category tree) is cached.
	 * 
	 * @param kind the kind of request
	 * @return true if it is cached and not expired
	 */
	public boolean hasCached(final int kind) {
		return isCached(kind);
	}

	/**
	 * Tells whether the answer for the kind and arguments is cached.
	 * 
	 * @param kind the kind of request
	 * @param args the arguments, as the fetch method of that kind takes them
	 * @return true if it is cached and not expired
	 */
	public boolean isCached(final int kind, final Object... args) {
		return cache.contains(keyFor(kind, args));
	}

	/**
	 * Loads the category tree: CategoryList[] of Id, Name, ParentId and their own CategoryList.
	 */
	public JSONObject loadCategories() throws IOException, JSONException, GeneralSecurityException {
		return fetch("categories", 7 * DateUtils.DAY_IN_MILLIS, 1);
	}

	/**
	 * Fetches the places near a point, nearest first: PoiList[].
	 */
	public JSONObject fetchNearbyPlaces(final double latitude, final double longitude)
			throws IOException, JSONException, GeneralSecurityException {
		return fetch("places/nearby?lat=" + latitude + "&lon=" + longitude, DateUtils.DAY_IN_MILLIS, 2, latitude, longitude);
	}

	/**
	 * Searches the places of a category and of its sub categories: PoiList[].
	 */
	public JSONObject searchByCategory(final int categoryId) throws IOException, JSONException, GeneralSecurityException {
		return fetch("places/category?id=" + categoryId, DateUtils.DAY_IN_MILLIS, 3, categoryId);
	}

	/**
	 * Searches the places whose name holds the term (Latin, or Cyrillic): PoiList[].
	 */
	public JSONObject searchByName(final String term) throws IOException, JSONException, GeneralSecurityException {
		return fetch("places/search?name=" + URLEncoder.encode(term, "UTF-8"), DateUtils.DAY_IN_MILLIS, 4, term);
	}

	/**
	 * Fetches the details of one place: Details.
	 */
	public JSONObject fetchPoiDetails(final int id) throws IOException, JSONException, GeneralSecurityException {
		return fetch("places/details?id=" + id, DateUtils.DAY_IN_MILLIS, 6, id);
	}

	/**
	 * Gets the weather forecast of the town nearest a point: Forecast[], today first.
	 */
	public JSONObject getWeatherForecast(final double latitude, final double longitude)
			throws IOException, JSONException, GeneralSecurityException {
		return fetch("weather?lat=" + latitude + "&lon=" + longitude, 3 * DateUtils.HOUR_IN_MILLIS, 7, latitude, longitude);
	}

	/**
	 * Answers from the cache, or fetches, parses and caches the answer.
	 * 
	 * @param path the path and query below the base URL
	 * @param expiry milliseconds a fetched answer stays cached
	 * @param kind the kind of request
	 * @param args the arguments of the request
	 * @return the answer
	 */
	private JSONObject fetch(final String path, final long expiry, final int kind, final Object... args)
			throws IOException, JSONException, GeneralSecurityException {
		final String key = keyFor(kind, args);
		final String cached = (String) cache.get(key);
		if (cached != null) {
			return new JSONObject(cached);
		}
		final String text = HttpUtils.fetchText(baseUrl + path, "UTF-8");
		// Parsed before it is cached, so an unparsable answer is never kept.
		final JSONObject answer = new JSONObject(text);
		cache.put(key, text, expiry);
		return answer;
	}

	/**
	 * The cache entry name of a request.
	 */
	private static String keyFor(final int kind, final Object... args) {
		final StringBuilder key = new StringBuilder("api/").append(kind);
		for (final Object arg : args) {
			key.append('/').append(arg);
		}
		return key.toString();
	}
}
