/*
 * Loads popular public photos inside a latitude/longitude rectangle from a Panoramio JSON service
 * and adds them to the gallery list activity. onPreExecute either opens the no-internet screen and
 * cancels, or shows progress. fetchPhotos runs on a worker thread, and every change to the
 * activity's items list and grid adapter is posted to the activity's handler. onPostExecute hides
 * the progress. Once a response has been fetched, an analytics event with the rectangle is sent
 * whether parsing succeeds or fails.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.evnevo.travel.bulgaria.AnalyticsFields.AnalyticsCategory;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ImageItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zz.android.lib.utils.HttpUtils;

/**
 * Initiates a photo fetching operation in a separate thread.
 */
final class PhotoSearchTask extends AsyncTask<Double, Void, Void> {
	final GalleryListActivity activity;
	
	/**
	 * Constructor.
	 * @param activity The gallery list activity.
	 */
	protected PhotoSearchTask(GalleryListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()  {
		super.onPreExecute();
		
		if ( !activity.isNetworkAvailable() ) {
			Intent intent = new Intent(activity, ErrorInternetActivity.class);
			activity.startActivity(intent);
			
			// After cancel(true), fetchPhotos returns at once through its isCancelled check, and
			// AsyncTask skips onPostExecute for a cancelled task.
			activity.finish();
			
			// Perform no further actions in the task.
			cancel(true);
		}
		else {
			// Start a progress dialog.
			activity.showProgress();
			activity.progressView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected Void doInBackground(Double... params) {
		return fetchPhotos(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Hide the progress dialog.
		activity.hideProgress();
		activity.progressView.setVisibility(View.GONE);
	}
	
	private Void fetchPhotos(Double... params) {
		String serviceUrl;
		String json;
		
		// params must hold at least four values in this order: min latitude, min longitude, max
		// latitude, max longitude. Fewer values throw ArrayIndexOutOfBoundsException, and a null
		// element throws when it is unboxed.
		final double minLatitude = params[0];
		final double minLongitude = params[1];
		final double maxLatitude = params[2];
		final double maxLongitude = params[3];
		
		// Don't fetch if this request have been cancelled.
		if ( isCancelled() ) {
			return null;
		}
		
		// Locale.US keeps a dot as the decimal separator. The y parameters take latitudes and the
		// x parameters take longitudes, and %f writes 42.5 as 42.500000.
		serviceUrl = String.format(
				Locale.US,
				"http://www.panoramio.com/map/get_panoramas.php?order=popularity&set=public&from=0&to=50&miny=%f&minx=%f&maxy=%f&maxx=%f&size=small",
				minLatitude,
				minLongitude,
				maxLatitude,
				maxLongitude);
		try {
			json = HttpUtils.fetchText(serviceUrl, "UTF-8");
			
			// If the response is empty, throw an exception.
			if ( json == null ||
				 json.trim().equals("") ) {
				throw new Exception("Error fetching JSON.");
			}
		}
		catch(Exception exc) {
			MyApplication.logException(exc);
			// The error screen is started through the handler because this code runs off the UI
			// thread. The return skips the analytics block, so a failed fetch sends no event.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.startErrorActivity(activity.getString(R.string.error_image_manager_unparsable_response));
				}
			});
			return null;
		}
		
		// Parse the fetched data.
		JSONObject root;
		JSONArray array;
		try {
			// Parse the root object.
			root = new JSONObject(json);
			
			// Get the image items.
			array = root.getJSONArray("photos");
			int numItems = array.length();
			// Cancellation is checked before each item, so items posted earlier stay in the list.
			for (int i = 0; i < numItems; i++) {
				if ( isCancelled() ) {
					// Don't add any more items.
					break;
				}
				
				JSONObject obj = array.getJSONObject(i);
				final ImageItem item = new ImageItem();
				item.setId(obj.getLong("photo_id"));
				item.setTitle(obj.getString("photo_title"));
				item.setOwnerName(obj.getString("owner_name"));
				item.setFileUrl(obj.getString("photo_file_url"));
				item.setOwnerUrl(obj.getString("owner_url"));
				item.setPhotoUrl(obj.getString("photo_url"));
				
				double latitude = obj.getDouble("latitude");
				double longitude = obj.getDouble("longitude");
				
				// The passive provider name only labels a Location that holds the parsed
				// coordinates. No fix is requested.
				Location location = new Location(LocationManager.PASSIVE_PROVIDER);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				item.setLocation(location);
				
				item.normalize();
				if ( item.getTitle() == null ) {
					// A title that is still null after normalize becomes Untitled.
					item.setTitle("Untitled");
				}
				
				// One post per item adds it and notifies the adapter, so the grid fills in as
				// parsing goes on.
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.items.add(item);
						activity.gridAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		catch(final Exception exception) {
			MyApplication.logException(exception);
			
			// A missing key or malformed JSON ends parsing at that item, and items already posted
			// remain.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.startErrorActivity(activity.getString(R.string.error_image_manager_unparsable_response));
				}
			});
		}
		finally {
			// Report an analytics event.
            Map<String, String> eventParams = new HashMap<String, String>();
            // Coordinates are sent as strings made by concatenation.
            eventParams.put("minLatitude", "" + minLatitude);
            eventParams.put("minLongitude", "" + minLongitude);
            eventParams.put("maxLatitude", "" + maxLatitude);
            eventParams.put("maxLongitude", "" + maxLongitude);
	        FlurryAgent.logEvent("GALLERY", eventParams);
	        EasyTracker googleTracker = EasyTracker.getInstance(activity);
			googleTracker.send(MapBuilder.createEvent(AnalyticsCategory.GALLERY,
					"Gallery",
					"Rect:[lat,lon,lat,lon]=[" + minLatitude + "," + minLongitude + "," + maxLatitude + "," + maxLongitude + "]",
					null).build());
		}
		
		// The result is always null. It only marks that the task has finished.
		return null;
	}
}
