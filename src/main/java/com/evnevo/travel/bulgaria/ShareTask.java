package com.evnevo.travel.bulgaria;

import android.os.AsyncTask;

import com.evnevo.travel.bulgaria.dialog.ShareType;
import zz.android.lib.utils.HttpUtils;

import java.net.URLEncoder;

/**
 * Share POI location via SMS, MMS or email.
 * 
 */
public final class ShareTask extends AsyncTask {
	/** The parent activity. */
	final PoiDetailsActivity activity;
	
	/** The long location url. */
	private String shareUrl = null;
	
	/** The share method. */
	private final ShareType shareMethod;

	/**
	 * Instantiates a new share task.
	 * 
	 * @param activity the activity
	 * @param method the share method
	 */
	public ShareTask(final PoiDetailsActivity activity, final ShareType method) {
		super();
		this.activity = activity;
		this.shareMethod = method;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress();

		// remove parentheses from the title, since the query wraps it in parentheses
		final String title = activity.poi.getName().replaceAll("\\(", "").replaceAll("\\)", "");

		final StringBuffer buffer = new StringBuffer(512);
		// Latitude and longitude are joined and then encoded, so 42.69,23.32 becomes
		// q=42.69%2C23.32.
		buffer.append("http://maps.google.com/maps").append("?q=" + URLEncoder.encode(activity.poi.getLatitude() + ","
				+ activity.poi.getLongitude()));
		// The literal "+" separates the coordinates from the encoded label, so "(Rila)" becomes
		// %28Rila%29.
		buffer.append("+" + URLEncoder.encode("(" + title + ")"));
		buffer.append("&hl=en&z=14");
		// Built on the UI thread before doInBackground runs, so the background step can read it.
		shareUrl = buffer.toString();
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return shortenUrl();
	}
	
	/**
	 * Shorten the long url into a short one, using a
	 * URL shortening service.
	 * 
	 * @return the url in a short form
	 */
	private String shortenUrl() {
		String tiny = null;
		
		try {
			// The whole long URL is encoded as one parameter, so its own ? and & do not split the
			// outer query.
			tiny = HttpUtils.fetchText("http://tiny.example/?v=1&o=text&u="
					+ URLEncoder.encode(shareUrl), "UTF-8");
		} catch (Exception ex) {
			MyApplication.logException(ex);
			// Any failure gives null, which makes onPostExecute show the dialog instead of
			// sharing.
			tiny = null;
		}
		
		return tiny;
	}	

	@Override
	protected final void onPostExecute(final Object url) {
		final String result = (String)url;
		activity.showDetails();
		
		// Only the shortened URL is ever shared; the long one is not used as a fallback.
		if (result != null) {
			switch (shareMethod) {
			case SMS:
				PoiDetailsActivity.sendSms(activity, result);
				break;
			case MMS:
				PoiDetailsActivity.sendMms(activity, result);
				break;
			case EMAIL:
				PoiDetailsActivity.sendEmail(activity, result);
				break;
			default:
				break;
			}
		} else {
			activity.showDialog(3004);
		}
	}
}
