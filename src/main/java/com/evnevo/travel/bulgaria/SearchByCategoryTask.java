/*
 * Runs a category search for SearchPlacesActivity in the background and turns each entry of the
 * JSON "PoiList" array into a Place. The category id comes from the first parameter and defaults
 * to 0. A cache check decides whether the network is needed; without one the task opens
 * ErrorInternetActivity, finishes the activity and cancels itself. Each run, failures included,
 * ends by sending a search event to Flurry and Google Analytics, and onPostExecute maps null,
 * empty and non-empty lists to an error, a no-results message or the result list.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask used for searching objects by category
 */
final class SearchByCategoryTask extends AsyncTask<Integer, Void, List<Place>> {
    final SearchPlacesActivity activity;
    
    SearchByCategoryTask(final SearchPlacesActivity activity) {
        super();
        this.activity = activity;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected List<Place> doInBackground(Integer... params) {
        int idCategory = 0;
        List<Place> places = null;
        if (params != null && params.length > 0) {
            idCategory = params[0];
        }
        places = new ArrayList<Place>();
        try {
            ApiClient api = new ApiClient(this.activity.getApplicationContext());
            // The connectivity check and the download notice happen only on a cache miss, so a
            // cached category still loads offline.
            if (!api.isCached(3, idCategory)) {
                if (!this.activity.isNetworkAvailable()) {
                    Intent i = new Intent(this.activity, ErrorInternetActivity.class);
                    this.activity.startActivity(i);
                    this.activity.finish();
                    cancel(true);
                    // This return still passes through the finally block, where the still-empty
                    // list logs numFound as 0.
                    return null;
                }
                this.activity.notifyDownloading();
            }
            JSONObject result = api.searchByCategory(idCategory);
            
            JSONArray poiList = result.getJSONArray("PoiList");
            JSONObject poi, location;
            int len = poiList.length();
            for (int i = 0; i < len; i++) {
                // Cancellation is checked before each entry, so a cancelled parse stops within one
                // item, and the finally block logs the count parsed so far.
                if (isCancelled()) {
                    return null;
                }
                poi = poiList.getJSONObject(i);
                
                Place place = new Place();
                // Every field is read with the throwing getters, so one entry missing any key, or
                // lacking a Location object, turns the whole result into null.
                place.setId(poi.getInt("ID"));
                place.setName(poi.getString("Name"));
                place.setDistanceKm(poi.getDouble("DistanceKm"));
                place.setAddress(poi.getString("Address"));
                place.setPostCode(poi.getString("PostCode"));
                place.setCity(poi.getString("City"));
                place.setCountry(poi.getString("Country"));
                place.setTeaserDesc(poi.getString("TeaserDesc"));
                
                location = poi.getJSONObject("Location");
                place.setLatitude(location.getDouble("Latitude"));
                place.setLongitude(location.getDouble("Longitude"));
                
                places.add(place);
            }
        } catch (Exception ex) {
            MyApplication.logException(ex);
            // Null makes onPostExecute show the unparsable-data message and makes both analytics
            // events report -1.
            places = null;
        } finally {
            Map<String, String> event = new HashMap<String, String>();
            event.put("categoryId", "" + idCategory);
            // A null category name is logged as the text NULL; the Analytics label joins name and
            // id, e.g. name Museums with id 5 gives "Museums(id:5)".
            event.put("categoryName", this.activity.categoryName != null ? this.activity.categoryName : "NULL");
            event.put("numFound", places != null ? places.size() + "" : "-1");
            FlurryAgent.logEvent("SEARCH_CATEGORY", event);
            
            EasyTracker tracker = EasyTracker.getInstance(this.activity);
            tracker.send(MapBuilder.createEvent(AnalyticsCategory.SEARCH, "Search Category", (this.activity.categoryName != null ? this.activity.categoryName : "NULL") + "(id:" + idCategory + ")", (places != null ? Long.valueOf(places.size()) : Long.valueOf(-1L)))
                    .build());
        }
        return places;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(List<Place> result) {
        this.activity.hideProgress();
        if (result == null) {
            this.activity.showMessage(this.activity.getString(R.string.error_no_parsable_data));
        } else if (result.size() == 0) {
            this.activity.showMessage(this.activity.getString(R.string.no_results));
        } else {
            this.activity.updateResults(result);
            this.activity.showList();
        }
    }
}
