/*
 * Waits for a location fix from LocationService and then forwards it to a target activity that the
 * caller passes as an Intent extra. onResume registers locationReceiver and starts the service.
 * LocationReceiver shows each fresh fix and restarts checkLocationRunnable, which forwards the
 * fix on its own once it is accurate enough or enough checks have run; the proceed button lets the
 * user forward early. Across a configuration change, the last fix and the target are retained in
 * LocationResult and replayed as a broadcast on resume.
 */
package com.evnevo.travel.bulgaria;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zz.android.lib.location.LocationService;

public class LocationActivity extends ExtendedActionBarActivity {

	private static final String TAG = LocationActivity.class.getSimpleName();
	
	/**
	 * Set from the retained state in onCreate and used once in onResume to replay the saved fix.
	 */
	private boolean pendingBroadcast = false; 

	// Widgets for location data
	TextView latitudeView;
	TextView longitudeView;
	TextView accuracyView;
	TextView timeView;
	Button proceedButton;

	// Current location from location service 
	Location currentLocation;
	
	// Intent (activity) to start 
	Intent targetIntent;

	/**
	 * The handler is created with the activity on the main thread, so the posted checks run one
	 * after another with the receiver's callbacks.
	 */
	final Handler handler = new Handler();
	/**
	 * Reposts itself about once per second until the fix qualifies; onPause removes it.
	 */
	final Runnable checkLocationRunnable = new CheckLocationRunnable(this);

	private final BroadcastReceiver locationReceiver = new LocationReceiver(this);

	private final View.OnClickListener proceedListener = new ProceedListener(this);

	/**
	 * Retained across configuration changes; it is null on a first launch.
	 */
	private LocationResult state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		
		// Show the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.show();
		bar.setTitle(R.string.action_title_location);
		
		latitudeView = (TextView) findViewById(R.id.latitude);
		longitudeView = (TextView) findViewById(R.id.longitude);
		accuracyView = (TextView) findViewById(R.id.accuracy);
		timeView = (TextView) findViewById(R.id.time);
		proceedButton = (Button) findViewById(R.id.proceed);
		// The receiver enables this button once a fresh fix has arrived.
		proceedButton.setOnClickListener(proceedListener);
		
		// Retrieve non-configuration state
		state = (LocationResult) getLastCustomNonConfigurationInstance();
		// On a restart the target intent comes from state, and a saved fix is replayed in onResume.
		if (state != null) {
			
			pendingBroadcast = state.found;
			targetIntent = state.intent;

		} else {
			
			// There is nothing to retrieve if not restarting instance
			Bundle extras = getIntent().getExtras();
			// With no extras at all, targetIntent stays null; with extras but no intent inside,
			// this throws.
			if (extras != null) {
				targetIntent = extras.getParcelable("zz.android.mobilebulgaria.INTENT");
				if (targetIntent == null) {
					throw new IllegalArgumentException("An intent to do something is required as input.");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Listen for location changed and other
		IntentFilter locationfilter = new IntentFilter();
		locationfilter.addAction("zz.android.lib.location.NEW_LOCATION");
		locationfilter.addAction("zz.android.lib.location.PROVIDERS_DISABLED");
		// Paired with unregisterReceiver in onPause, so fixes are handled only while the activity
		// is resumed.
		registerReceiver(locationReceiver, locationfilter);
		
		// Start location information service
		Intent i = new Intent(this, LocationService.class);
		startService(i);
		
		// Broadcast location if one was pending so that we 
		// get location both from hardware or from saved instance 
		if (pendingBroadcast) {
			// Cleared first so that a later resume does not replay the same fix again.
			pendingBroadcast = false;
			Intent broadcast = new Intent("zz.android.lib.location.NEW_LOCATION");
	    	broadcast.putExtra("zz.android.lib.location.EXTRA_LOCATION", state.location);
	    	// Sending the saved fix through the normal broadcast path lets the receiver display it
	    	// and restart checking just as it would for a live fix.
	    	sendBroadcast(broadcast);
	    	
	    	// Restore intent
	    	targetIntent = state.intent;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPause() {
		super.onPause();

		Intent i = new Intent(this, LocationService.class);
		// From Honeycomb on, a configuration change keeps the service running so the restarted
		// activity keeps getting fixes; older versions always stop it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!isChangingConfigurations()) {
				stopService(i);
			}
		} else {
			stopService(i);
		}
		// Polling stops here; onResume does not repost it, and only the next received fix does.
		handler.removeCallbacks(checkLocationRunnable);
		unregisterReceiver(locationReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_location_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		
		// Save state for runtime changes (e.g. screen rotation)
		if (state == null) {
			state = new LocationResult();
		}
		// found is set only when there is a fix, so a restart replays the saved fix only then.
		state.found = currentLocation != null;
		state.location = currentLocation;
		state.intent = targetIntent;
		
		return state;
	}
	
}
