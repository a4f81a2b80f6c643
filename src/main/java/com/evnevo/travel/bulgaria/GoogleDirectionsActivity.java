/*
 * Takes the user's current location and a place location from its launch extras, asks for a travel
 * mode in a dialog, and then hands off to the Google Maps app with a directions URL. onCreate
 * checks the extras. onResume either leaves for the Internet error screen or shows mode dialog
 * 3006. The dialog's item listener sets travelMode and calls openDirections, which launches Maps
 * and finishes this activity. travelMode is the shared state that decides whether the dialog still
 * has to be shown.
 */
package com.evnevo.travel.bulgaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;

public class GoogleDirectionsActivity extends ExtendedActionBarActivity {
	
	public static final String TAG = GoogleDirectionsActivity.class.getSimpleName();
		
	/**
	 * Both points are filled from the extras on every start, and both are later passed to
	 * openDirections as start and end.
	 */
	Location destination = null;
	Location currentLocation = null;
	/**
	 * Holds the Google Maps dirflg value set by the mode dialog; while it is null, each onResume
	 * shows the dialog again.
	 */
	String travelMode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_directions);
		
		// Show the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.show();
		bar.setTitle(R.string.action_title_google_directions);
		
		// Retrieve configuration state
		Bundle extras = getIntent().getExtras();
		// Read on every start, also after a configuration restart; a missing bundle or either
		// missing location aborts with IllegalArgumentException.
		if (extras == null) {
			throw new IllegalArgumentException("No bundle with parameters given to " + TAG);
		}
		// Current location from LocationActivity
		currentLocation = extras.getParcelable("zz.android.mobilebulgaria.LOCATION");
		// The key is the same one LocationActivity and its check runnable use when they
		// forward the fix.
		if (currentLocation == null) {
			throw new IllegalArgumentException("No location object given to " + TAG);
		}
		// Current POI location
		destination = extras.getParcelable("placeLocation");
		// MapActivity supplies this under placeLocation with only latitude and longitude set.
		if (destination == null) {
			throw new IllegalArgumentException("No place location object given to " + TAG);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Close activity if no Internet
		if (!isNetworkAvailable()) {
			// Finishing before starting the error screen means Back from that screen does not
			// return here.
			this.finish();
			Intent i = new Intent(this, ErrorInternetActivity.class);
			startActivity(i);
		} else {
			// The dialog is needed only while no mode is chosen, because a choice leads straight
			// to openDirections, which finishes the activity.
			if (travelMode == null) {
				// Select directions type and then open directions
				showDialog(3006);
			}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_google_directions_actions, menu);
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
		// The returned object carries no fields.
		return new NonInstantiable();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog dialog = null;
	    
	    switch(id) {
        // There are three items in fixed order: automobile, bicycle, pedestrian.
        // TravelModeListener maps their indexes 0, 1, 2 to d, b, w, so the order here must
        // stay in step with that switch.
        case 3006:
        	String [] modeOptions = {
        		getString(R.string.directions_route_automobile),
        		getString(R.string.directions_route_bicycle),
        		getString(R.string.directions_route_pedestrian)
        	};
        	// The dialog is not cancelable, so it closes only through an item or the close button,
        	// and the close button finishes the activity.
        	dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_route_mode))
                .setItems(modeOptions, new TravelModeListener(this))
                .setNeutralButton(getString(R.string.close), new TravelModeCloseListener(this))
                .setCancelable(false)
                .create();
            break;
        }
	    
	    return dialog;
	}
	
	/**
	 * Builds a maps.google.com directions URL from both coordinates and travelMode and opens it in
	 * the Maps app. For example, 42.7,23.3 to 42.1,24.7 with mode w yields
	 * saddr=42.7,23.3&daddr=42.1,24.7&dirflg=w.
	 */
	protected final void openDirections(Location fromLocation, Location toLocation) {
		String startingPoint = fromLocation.getLatitude() + "," + fromLocation.getLongitude();
		String destinationPoint = toLocation.getLatitude() + "," + toLocation.getLongitude();		
		String directionsFlag =  this.travelMode;
		
		Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + startingPoint + "&daddr=" + destinationPoint + "&dirflg=" + directionsFlag);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Naming the Maps package and class makes the intent explicit, so no app chooser appears.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
		finish();
	}
	
}
