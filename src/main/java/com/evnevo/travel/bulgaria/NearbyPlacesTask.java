/*
 * Loads points of interest near a coordinate in the background and parses the JSON list into Place
 * objects. The params are expected to be two Doubles, latitude then longitude. When nothing is
 * cached and there is no network, it opens the internet error screen, finishes the parent activity
 * and cancels itself. Failures are reported to analytics in the catch block with a count of -1,
 * and successes in the finally block with the real count. onPostExecute tells apart a null result,
 * an empty list and a filled list.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.evnevo.travel.bulgaria.AnalyticsFields.AnalyticsCategory;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ApiClient;
import com.evnevo.travel.bulgaria.model.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearby places loader.
 * 
 */
final class NearbyPlacesTask extends AsyncTask {
	/** The parent activity. */
	final NearbyPlacesActivity activity;

	/**
	 * Instantiates a new nearby places task.
	 * 
	 * @param activity the activity
	 */
	NearbyPlacesTask(final NearbyPlacesActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress();
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchNearbyPlaces((Double[])params);
	}
	
	/**
	 * Fetch nearby places.
	 * 
	 * @param point the point
	 * @return the list, or null if nothing could be loaded
	 */
	private List fetchNearbyPlaces(final Double... point) {
		final double lat = point[0];
		final double lon = point[1];
		
		List places = null;
		try {
			final ApiClient api = new ApiClient(activity.getApplicationContext());

			// A cached response needs no network, so the connectivity check and download notice
			// only run on a cache miss.
			if (!api.isCached(2, lat, lon)) {
				if (!activity.isNetworkAvailable()) {
					// show internet error activity.
					final Intent intent = new Intent(activity, ErrorInternetActivity.class);
					activity.startActivity(intent);
					activity.finish();
					// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
					// finished activity gets no message.
					cancel(true);
					return null;
				}
				
				activity.notifyDownloading();
			}
			
			final JSONObject data = api.fetchNearbyPlaces(lat, lon);
			if (data == null) {
				// Early null returns here and below skip both analytics reports, because places is
				// still null and the catch is not entered.
				return null;
			}
			
			// Checked after the fetch, because the fetch is the slow step during which a cancel is
			// most likely to arrive.
			if (isCancelled()) {
				return null;
			}
			
			// A missing key throws JSONException, which ends in a null list and the
			// unparsable-data message.
			final JSONArray poiList = data.getJSONArray("PoiList");
			
			final int size = poiList.length();
			places = new ArrayList();
			
			for (int i = 0; i < size;  ++i) {
				final JSONObject obj = poiList.getJSONObject(i);
				
				final Place place = new Place();
				// Every field is required; one missing key on any entry discards the whole list.
				place.setId(obj.getInt("ID"));
				place.setName(obj.getString("Name"));
				place.setDistance(obj.getDouble("DistanceKm"));
				place.setAddress(obj.getString("Address"));
				place.setPostCode(obj.getString("PostCode"));
				place.setCity(obj.getString("City"));
				place.setCountry(obj.getString("Country"));
				
				final JSONObject locationObj = obj.getJSONObject("Location");
				place.setLatitude(locationObj.getDouble("Latitude"));
				place.setLongitude(locationObj.getDouble("Longitude"));
				
				places.add(place);
				
				if (isCancelled()) {
					// Throwing sends a cancel mid-parse through the catch, so the partly built
					// list is dropped and reported as a failure.
					throw new Exception("Task was canceled.");
				}
			}
		} catch (Exception ex) {
			MyApplication.logException(ex);
			places = null;
					
			final HashMap<String, String> data = new HashMap<String, String>();
			data.put("latitude", "" + lat);
			data.put("longitude", "" + lon);
			data.put("numFound", "-1");

			FlurryAgent.logEvent("NEARBY_PLACES", data);

			final EasyTracker tracker = EasyTracker.getInstance(activity);
			tracker.send(MapBuilder.createEvent(AnalyticsCategory.NEARBY_PLACES, "Nearby Places", "Point:[lat,lon]=[" + lat + "," + lon + "]",
					(long)-1).build());
		} finally {
			// the failure case has already been reported above
			if (places != null) {
				final HashMap<String, String> data = new HashMap<String, String>();
				data.put("latitude", "" + lat);
				data.put("longitude", "" + lon);
				// For example, 12 parsed places send "12" to Flurry and the value 12 to the
				// tracker event.
				data.put("numFound", "" + places.size());

				FlurryAgent.logEvent("NEARBY_PLACES", data);

				final EasyTracker tracker = EasyTracker.getInstance(activity);
				tracker.send(MapBuilder.createEvent(AnalyticsCategory.NEARBY_PLACES, "Nearby Places", "Point:[lat,lon]=[" + lat + "," + lon + "]",
						(long)places.size()).build());
			}
		}
		
		return places;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final List places = (List)result;
		
		// Null means the fetch or parse failed, while an empty list means the request worked but
		// found nothing.
		super.onPostExecute(places);
		activity.hideProgress();
		
		if (places == null) {
			activity.showMessage(activity.getString(R.string.error_no_parsable_data));
		} else {
			if (places.size() == 0) {
				activity.showMessage(activity.getString(R.string.no_results));
			} else {
				activity.updatePlaces(places);
		
				// Switches the animator to the list only when there is at least one place to show.
				activity.viewAnimator.setDisplayedChild(activity.listIndex);
			}
		}
	}
} // EOF NearbyPlacesTask
