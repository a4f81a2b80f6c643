package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.os.AsyncTask;

import java.net.URLEncoder;

import zz.android.lib.utils.HttpUtils;

/**
 * Shortens a map link to the current location through a URL shortening
 * service and shares the result.
 */
public final class ShareLinkTask extends AsyncTask<Void, Void, String> {
	private String shareUrl = null;
	final MapActivity activity;
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    
	    // Start progress.
	    activity.showProgress();
	    
	    // Create the map URL.
	    String locationName = activity.poiName
	    		.replaceAll("\\(", "")
	    		.replaceAll("\\)", "");
	    StringBuffer sb = new StringBuffer(512);
	    // Create the base URL for the map.
	    sb.append("http://maps.google.com/maps");
	    // Use the location name as a query text.
	    String locationText = activity.latitude + "," + activity.longitude;
	    // The one-argument encode uses the platform default charset; "42.1,23.3" becomes
	    // "42.1%2C23.3".
	    locationText = "?q=" + URLEncoder.encode(locationText);
	    // Spaces become '+', e.g. "(Old Town)" becomes "%28Old+Town%29".
	    locationName = URLEncoder.encode("(" + locationName + ")");
	    locationName = locationText + "+" + locationName;
	    sb.append(locationName);
	    // Define the language.
	    sb.append("&hl=en");
	    // Define the number of zoom levels.
	    sb.append("&z=14");
	    // Built on the UI thread before doInBackground reads shareUrl.
	    shareUrl = sb.toString();
	}
	
	@Override
	protected String doInBackground(Void... params) {
	    return shortenUrl();
	}
	
	@Override
	protected void onPostExecute(String result) {
	    activity.hideProgress();
	    
	    if ( result == null ) {
	    	activity.showDialog(3004);
	    }
	    else {
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain")
	            .putExtra(Intent.EXTRA_SUBJECT, activity.poiName)
	            .putExtra(Intent.EXTRA_TEXT, result.trim());

	        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_intent_title)));
	    }
	}
	
	/**
	 * Constructor.
	 * @param activity The map activity.
	 */
	protected ShareLinkTask(MapActivity activity) {
	    super();
	    
	    this.activity = activity;
	}
	
	private String shortenUrl() {
		String url = null;
		
		try {
	    	// The whole map URL is encoded again so its own '?' and '&' stay inside the u
	    	// parameter.
	    	url = "http://shortener.example/?v=1&o=text"
	    					+ "&u=" + URLEncoder.encode(shareUrl);
	    	// The body is returned as-is and trimmed only when shared. A null from fetchText
	    	// reaches onPostExecute as a failure.
	    	url = HttpUtils.fetchText(url, "UTF-8");
		}
		catch(Exception exc) {
			MyApplication.logException(exc);
			url = null;
		}
		
		return url;
	}
}
