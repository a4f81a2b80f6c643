/*
 * Searches places by name for SearchPlacesActivity on a background thread, parsing each "PoiList"
 * entry into a Place. The term comes from the first parameter, or is empty when none is given. The
 * network is only required on a cache miss, and an offline run redirects to ErrorInternetActivity,
 * finishes the activity and cancels. The finally block reports the term and result count to Flurry
 * and Google Analytics on every path, and onPostExecute chooses between an error, a no-results
 * message and the list.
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
 * AsyncTask used for searching objects by name
 */
final class SearchByNameTask extends AsyncTask<String, Void, List<Place>> {
    final SearchPlacesActivity activity;
    
    SearchByNameTask(final SearchPlacesActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected List<Place> doInBackground(String... params) {
        String searchTerm = "";
        List<Place> places = null;
        if (params != null && params.length > 0) {
            searchTerm = params[0];
        }
        places = new ArrayList<Place>();
        try {
            ApiClient api = new ApiClient(this.activity.getApplicationContext());
            // The cache lookup is keyed by the search term, so a term already fetched can be
            // answered without a network.
            if (!api.isCached(4, searchTerm)) {
                if (!this.activity.isNetworkAvailable()) {
                    Intent i = new Intent(this.activity, ErrorInternetActivity.class);
                    this.activity.startActivity(i);
                    this.activity.finish();
                    cancel(true);
                    return null;
                }
                this.activity.notifyDownloading();
            }
            JSONObject result = api.searchByName(searchTerm);
            // Cancellation is checked once after the fetch, not per entry; a cancel during parsing
            // still builds the full list, though a cancelled task never reaches onPostExecute.
            if (isCancelled()) {
                return null;
            }
            
            JSONArray poiList = result.getJSONArray("PoiList");
            JSONObject poi, location;
            int len = poiList.length();
            for (int i = 0; i < len; i++) {
                poi = poiList.getJSONObject(i);
                
                Place place = new Place();
                // A missing key or wrong type in any one entry throws and discards the whole list
                // as null.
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
            places = null;
        } finally {
            Map<String, String> event = new HashMap<String, String>();
            event.put("searchTerm", searchTerm);
            // -1 marks a failure, distinct from a search that found 0 places; an early offline
            // return logs 0 because the list is still empty.
            event.put("numFound", places != null ? places.size() + "" : "-1");
            FlurryAgent.logEvent("SEARCH_NAME", event);
            EasyTracker tracker = EasyTracker.getInstance(this.activity);
            // The raw term is sent as the event label and the count as the event value.
            tracker.send(MapBuilder.createEvent(AnalyticsCategory.SEARCH, "Search Term", searchTerm, (places != null ? Long.valueOf(places.size()) : Long.valueOf(-1L)))
                    .build());
        }
        return places;
    }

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
