/*
 * Shows locations that arrive as NEW_LOCATION broadcasts while the activity is in the foreground.
 * onResume registers the receiver and starts LocationService. onPause stops the service, except
 * while the activity is being recreated for a configuration change, and then unregisters the
 * receiver, so the views change only between those two calls. Each broadcast that carries a
 * Location fills the latitude, longitude, accuracy and time views through format strings from
 * resources, makes them visible and enables the action button.
 */
package zz.android.lib.location;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import zz.android.lib.ResourceIds;
import zz.android.lib.StringIds;
import zz.android.lib.ViewIds;

public class LocationActivity extends Activity {

	static final String TAG = LocationActivity.class.getSimpleName();

	/**
	 * Set from every accepted broadcast, so it becomes null when a broadcast's extras lack the
	 * location key.
	 */
	Location					lastLocation;
	Button						actionButton;

	TextView					latitudeView;
	TextView					longitudeView;
	TextView					accuracyView;
	TextView					timeView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( ResourceIds.locationLayoutId );

		// The layout must contain all five ids, because the receiver writes to these fields
		// without null checks.
		latitudeView = (TextView) findViewById( ViewIds.latitudeViewId );
		longitudeView = (TextView) findViewById( ViewIds.longitudeViewId );
		accuracyView = (TextView) findViewById( ViewIds.accuracyViewId );
		timeView = (TextView) findViewById( ViewIds.timeViewId );
		actionButton = (Button) findViewById( ViewIds.actionButtonId );

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Matches only the NEW_LOCATION action, which is the same string that onReceive tests
		// again.
		IntentFilter filter = new IntentFilter();
		filter.addAction( "zz.android.lib.location.NEW_LOCATION" );

		registerReceiver( locationReceiver, filter );

		Intent intent = new Intent( this, LocationService.class );

		// Calling startService on each resume does not create a second service; a running service
		// just receives another onStartCommand.
		startService( intent );

	}

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	@Override
	protected void onPause() {
		super.onPause();

		Intent intent = new Intent( this, LocationService.class );

		// isChangingConfigurations exists only from API 11, so older devices stop the service on
		// every pause.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			// Keep the service running across a configuration change
			if ( !isChangingConfigurations() ) {
				stopService( intent );
			}
		} else {
			stopService( intent );
		}

		// Must mirror the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver( locationReceiver );

	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and may update the views
	 * directly.
	 */
	private final BroadcastReceiver	locationReceiver	= new BroadcastReceiver() {
															@Override
															public final void onReceive(
																	Context context,
																	Intent intent ) {
																// Rejects null intents and other actions, although
																// the filter already limits delivery to
																// NEW_LOCATION.
																if ( intent != null
																		&& intent.getAction() != null
																		&& "zz.android.lib.location.NEW_LOCATION"
																				.equals( intent
																						.getAction() ) ) {

																	Bundle extras = intent
																			.getExtras();

																	if ( extras != null ) {

																		// The extra must hold a Location or be absent; an
																		// absent key yields null, and the view update below
																		// is skipped.
																		Object obj = extras
																				.get( "zz.android.lib.location.EXTRA_LOCATION" );

																		lastLocation = (Location) obj;

																		if ( lastLocation != null ) {
																			// Logs provider, accuracy, time, latitude and
																			// longitude, separated by commas.
																			Log.d( TAG,
																					new StringBuilder()
																							.append( lastLocation
																									.getProvider() )
																							.append( ", " )
																							.append(
																									lastLocation
																											.getAccuracy() )
																							.append( ", " )
																							.append(
																									new Date(
																											lastLocation
																													.getTime() ) )
																							.append( ", " )
																							.append(
																									lastLocation
																											.getLatitude() )
																							.append( ", " )
																							.append(
																									lastLocation
																											.getLongitude() )
																							.toString() );

																			// Each resource format gets one argument: a double
																			// for latitude and longitude, a float for accuracy
																			// and a string for the time, so its placeholder must
																			// accept that type.
																			String format = getString( StringIds.latitudeFormatId );

																			String text = String
																					.format(
																							format,
																							lastLocation
																									.getLatitude() );

																			latitudeView
																					.setText( text );

																			latitudeView
																					.setVisibility( View.VISIBLE );

																			format = getString( StringIds.longitudeFormatId );

																			text = String
																					.format(
																							format,
																							lastLocation
																									.getLongitude() );

																			longitudeView
																					.setText( text );

																			longitudeView
																					.setVisibility( View.VISIBLE );

																			format = getString( StringIds.accuracyFormatId );

																			text = String
																					.format(
																							format,
																							lastLocation
																									.getAccuracy() );

																			accuracyView
																					.setText( text );

																			accuracyView
																					.setVisibility( View.VISIBLE );

																			// Milliseconds since the epoch; DateFormat renders
																			// them in the device's default time zone.
																			long time = lastLocation
																					.getTime();

																			// kk is the 24-hour clock, so 14:05:09 shows as
																			// 14:05:09.
																			String timeStr = DateFormat
																					.format(
																							"kk:mm:ss",
																							time )
																					.toString();

																			format = getString( StringIds.timeFormatId );

																			text = String
																					.format(
																							format,
																							timeStr );

																			timeView
																					.setText( text );

																			timeView
																					.setVisibility( View.VISIBLE );

																			// The button is enabled here and nowhere else in
																			// this class.
																			actionButton
																					.setEnabled( true );

																		}
																	}
																}
															}

														};

}
