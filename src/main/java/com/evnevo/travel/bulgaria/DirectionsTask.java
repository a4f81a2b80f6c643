/*
 * Fetches a route between two locations in the background and turns each maneuver into a display
 * step with an icon. onPreExecute shows progress and flips the activity's flipper to the progress
 * layout. doInBackground hands the Location params to fetchDirections, which builds the request,
 * fetches the route, formats each narrative and loads each icon from a file cache or the network.
 * The route and steps fields are filled in the background and then read by onPostExecute, which
 * shows an error, a no-infrastructure message or the step list.
 */
package com.evnevo.travel.bulgaria;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.evnevo.travel.bulgaria.AnalyticsFields.AnalyticsCategory;
import com.evnevo.travel.bulgaria.model.DirectionStep;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zz.android.lib.mapquest.directions.Leg;
import zz.android.lib.mapquest.directions.Maneuver;
import zz.android.lib.mapquest.directions.Route;
import zz.android.lib.mapquest.directions.RouteRequest;
import zz.android.lib.directions.DirectionFormatter;
import zz.android.lib.utils.BitmapDownloader;
import zz.android.lib.utils.FileCache;

/**
 * The task to fetch directions to a POI by a mapquest router.
 * 
 */
public final class DirectionsTask extends AsyncTask {
	/** The activity. */
	final MapQuestDirectionsActivity activity;
	
	/** The mapquest request. */
	private RouteRequest request = null;
	
	/** The directions route. */
	private Route route = null;
	
	/** The directions steps. */
	private ArrayList<DirectionStep> steps = new ArrayList<DirectionStep>(50);
	
	/** The routing method. */
	private String routeType = null;

	/**
	 * Instantiates a new directions task.
	 *
	 * @param activity the activity
	 * @param routeType the chosen routing method
	 */
	public DirectionsTask(final MapQuestDirectionsActivity activity, final String routeType) {
		super();
		this.activity = activity;
		this.routeType = routeType;
	}
	
	@Override
	protected final void onPreExecute () {
		super.onPreExecute();
		activity.showProgress();
		
		// The progress layout must be a direct child of the flipper for indexOfChild to find it
		// and for it to be displayed.
		int index = activity.flipper.indexOfChild(activity.findViewById(R.id.progressBarIndeterminateLayout));
		activity.flipper.setDisplayedChild(index);
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// The params are expected to be an array of Location objects, with the origin first and
		// the destination second.
		return fetchDirections((Location[])params);
	}	
	
	/**
	 * Fetch directions.
	 *
	 * @param params the params
	 * @return true, if successful
	 */
	private Boolean fetchDirections(final Location... params) {
		final Map<String, Double> from = new HashMap<String, Double>();
		from.put("latitude", params[0].getLatitude());
		from.put("longitude", params[0].getLongitude());
		
		final Map<String, Double> to = new HashMap<String, Double>();
		to.put("latitude", params[1].getLatitude());
		to.put("longitude", params[1].getLongitude());
		
		// The list order matters: the origin map goes first and the destination map second.
		final List<Map<String, Double>> locations = new ArrayList<Map<String, Double>>();
		locations.add(from);
		locations.add(to);
		
		request = new RouteRequest();
		request.setLocations(locations);
		request.setUnit("k");
		// With no routeType given, the request keeps whatever route type it defaults to.
		if (routeType != null) {
			request.setRouteType(routeType);
		}
		
		Boolean result = false;
		
		try {
			route = request.fetchRoute();
			if (route == null) {
				// A null route returns false with no steps, but the finally block below still
				// records the analytics event.
				return false;
			}
			
			for (Leg leg : route.legs) {
				// The maneuver count is per leg, so a two-leg route formats each leg's
				// instructions against its own count.
				final int size = leg.maneuvers.length;
				for (int i = 0; i < size; i++) {
					final Maneuver maneuver = leg.maneuvers[i];
					maneuver.narrative = DirectionFormatter.formatInstruction(maneuver, size);
					
					final String url = maneuver.iconUrl;
					
					// Icons are cached by their URL, so a maneuver icon repeated on the route is
					// downloaded at most once per cache lifetime.
					final FileCache cache = FileCache.getInstance(activity.getApplicationContext());
					Bitmap bitmap = null;
					
					final byte[] data = cache.get(url);
					if (data != null) {
						// If the cached bytes fail to decode, the bitmap stays null and the step
						// is still added without an icon.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} else {
						bitmap = BitmapDownloader.download(url);
						if (bitmap == null){
							// After two failed downloads the step keeps a null icon rather than
							// failing the whole route.
							bitmap = BitmapDownloader.download(url); // try twice.
						}
						
						if (bitmap != null) {
							final ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// The downloaded bitmap is re-encoded as PNG so the cache holds bytes
							// that the decode branch above can read next time.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							
							final byte[] bytes = stream.toByteArray();
							
							stream.close();
							
							cache.put(url, bytes);
						}
					}
					
					final DirectionStep step = new DirectionStep();
					step.setIcon(bitmap);
					step.setNarrative(maneuver.narrative);
					step.setDistance(maneuver.distance);
					step.setStartPoint(maneuver.startPoint);
					step.setFormattedTime(maneuver.formattedTime);
					
					steps.add(step);
				}
			}			
			// Set only after every leg has been processed, so any exception leaves the result
			// false.
			result = true;
		} catch (Exception exception) {
			MyApplication.logException(exception);
			// Steps becomes null on failure; onPostExecute reads the false result first and never
			// reaches steps.size().
			steps = null;
		} finally {
			FlurryAgent.logEvent("DIRECTIONS");

			final EasyTracker tracker = EasyTracker.getInstance(activity);
			tracker.send(MapBuilder.createEvent(AnalyticsCategory.DIRECTIONS, "Directions", null,
					null).build());
		}
		
		return result;
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean res = (Boolean)result;
		activity.hideProgress();
		
		// A false result short-circuits the check, so a null steps list is never touched here.
		if (!res || (route == null)) {
			activity.showMessage(activity.getString(R.string.error_no_directions));
		} else {
			// A route with no maneuvers yields an empty list, shown as a missing-infrastructure
			// message rather than an error.
			if (steps.size() == 0) {
				activity.showMessage(activity.getString(R.string.error_no_infrastructure));
			} else {
				// The list view's position in the flipper is passed so the activity can switch to
				// it.
				final int index = activity.flipper.indexOfChild(activity.findViewById(R.id.directionsList));
				activity.showDirections(steps, index);
				activity.showDialog(3008);
			}
		}
	}
}
