/*
 * Loads the details of one point of interest by id in the background and builds a Place from the
 * JSON "Details" object. Only ID and Name are required; each other field falls back to an empty
 * string, 0 or 0.0 coordinates when its key is missing. The activity's detailsLoaded flag is
 * cleared before the fetch and set again only when a place is delivered. Analytics are sent on
 * every path, including early returns, from the finally block.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI details fetcher and parser.
 * 
 */
final class PoiDetailsTask extends AsyncTask {
	/** The parent activity. */
	final PoiDetailsActivity activity;

	/**
	 * Instantiates a new POI details task.
	 * 
	 * @param activity the activity
	 */
	PoiDetailsTask(final PoiDetailsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress();
		
		// Cleared so the activity does not treat earlier details as current while this fetch runs.
		activity.detailsLoaded = false;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchPoiDetails((Integer[])params);
	}	
	
	/**
	 * Fetch poi details to the given or default POI model.
	 * 
	 * @param ids the POI id, first
	 * @return the updated POI
	 */
	private Place fetchPoiDetails(final Integer... ids) {
		Place place = null;
		
		// A null id is treated as 0.
		final int id = (ids[0] != null) ? ids[0] : 0;
		
		try {
			final ApiClient api = new ApiClient(activity.getApplicationContext());

			if (!api.isCached(6, id)) {
				if (!activity.isNetworkAvailable()) {
					// show internet error activity.
					final Intent intent = new Intent(activity, ErrorInternetActivity.class);
					activity.startActivity(intent);
					activity.finish();
					cancel(true);
					// Place is still null here, and the finally block still reports this attempt.
					return place;
				}
				
				activity.notifyDownloading();
			}
			
			final JSONObject obj = api.fetchPoiDetails(id);
			
			if (isCancelled()) {
				return place;
			}
			
			// If the client returns null, this call throws NullPointerException, which the outer
			// catch turns into a null place.
			final JSONObject data = obj.getJSONObject("Details");
			
			place = new Place();
			// ID and Name are not guarded, so if either is missing the whole fetch fails.
			place.setId(data.getInt("ID"));
			place.setName(data.getString("Name"));
			
			try {
				place.setDetails(data.getString("Details"));
			} catch (JSONException ex) {
				place.setDetails("");
			}
			
			try {
				place.setBase64Thumbnail(data.getString("Base64Thumbnail"));
			} catch (JSONException ex) {
				place.setBase64Thumbnail("");
			}
			
			try {
				place.setAddress(data.getString("Address"));
			} catch (JSONException ex) {
				place.setAddress("");
			}
			
			try {
				place.setPostCode(data.getString("PostCode"));
			} catch (JSONException ex) {
				place.setPostCode("");
			}
			
			try {
				place.setCity(data.getString("City"));
			} catch (JSONException ex) {
				place.setCity("");
			}

			try {
				place.setCountry(data.getString("Country"));
			} catch (JSONException ex) {
				place.setCountry("");
			}
			
			try {
				place.setApplicationId(data.getInt("ApplicationId"));
			} catch (JSONException ex) {
				place.setApplicationId(0);
			}
			
			try {
				// If either coordinate is missing, both are reset to 0.0, so a latitude read just
				// before a missing longitude is not kept.
				final JSONObject locationObj = data.getJSONObject("Location");
				place.setLatitude(locationObj.getDouble("Latitude"));
				place.setLongitude(locationObj.getDouble("Longitude"));
			} catch (JSONException ex) {
				place.setLatitude(0.0);
				place.setLongitude(0.0);
			}
		} catch (Exception ex) {
			MyApplication.logException(ex);
			place = null;
		} finally {
			// Runs on every path; for example, a failed fetch for id 42 sends the name "NULL" and
			// the event value 42.
			final HashMap<String, String> data = new HashMap<String, String>();
			data.put("id", "" + id);
			data.put("name", place == null ? "NULL" : place.getName());
	
			FlurryAgent.logEvent("POI_DETAILS", data);
	
			final EasyTracker tracker = EasyTracker.getInstance(activity);
			tracker.send(MapBuilder.createEvent(AnalyticsCategory.POI_DETAILS, "POI Details", place == null ? "NULL" : place.getName(),
					(long)id).build());
		}	
		
		return place;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Place place = (Place)result;
		activity.hideProgress();
		
		if (place == null) {
			activity.showMessage(activity.getString(R.string.error_no_poi_details));
		} else {
			// Set only on success, so a failed load leaves the flag false from onPreExecute.
			activity.detailsLoaded = true;
			
			activity.showPoi(place);

			activity.showDetails();
		}
	}
} // EOF PoiDetailsTask.java
