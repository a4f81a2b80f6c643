/*
 * Shows one place on a Google map with a marker and offers directions, sharing, map-type switching
 * and legal notices from the menu. onCreate checks the network, reads the place from the extras
 * and sets up the map. It uses the type and zoom retained from a previous instance if there are
 * any, and otherwise normal and 13. The directions item chains LocationActivity and
 * GoogleDirectionsActivity, and dialog 3004 ends the activity when shown.
 */
package com.evnevo.travel.bulgaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;

public class MapActivity extends ExtendedActionBarActivity {

	private static final String TAG = MapActivity.class.getSimpleName();

	private GoogleMap googleMap;

	/**
	 * Place name and coordinates from the extras; latitude and longitude are reused by the
	 * directions menu item.
	 */
	String poiName = null;
	double latitude = 0.0d;
	double longitude = 0.0d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Show the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.show();
		bar.setTitle(R.string.action_title_map);
		
		// Close activity if no Internet
		if (!isNetworkAvailable()) {
			// The return below leaves the rest of onCreate, including all map setup, unrun.
			this.finish();
			Intent i = new Intent(this, ErrorInternetActivity.class);
			startActivity(i);
			return;
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			throw new RuntimeException("Hey, you need to provide some Bundle parameters to " + MapActivity.TAG);
		}
		
		// Bundle.getDouble returns 0.0 for a missing key, so a missing coordinate puts the place
		// at 0 rather than failing.
		latitude = extras.getDouble("latitude");
		longitude = extras.getDouble("longitude");
		poiName = extras.getString("poiName");

		float zoom = 13f;
		int mapType = GoogleMap.MAP_TYPE_NORMAL;
		
		// Retrieve non-configuration state
		Measurement data = (Measurement) getLastCustomNonConfigurationInstance();
		// A retained Measurement carries the previous map type in intValue and the zoom in
		// floatValue, as written by onRetainCustomNonConfigurationInstance.
		if (data != null) {
			mapType = data.intValue;
			zoom = data.floatValue;
		}

		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.clear();

		googleMap.setMapType(mapType);
		LatLng placeLocation = new LatLng(latitude, longitude);
		// The camera is centred on the place with tilt and bearing zero; a first launch, for
		// example, uses zoom 13.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(placeLocation, zoom, 0, 0));
		googleMap.moveCamera(cameraUpdate);
		MarkerOptions marker = new MarkerOptions();
		marker.position(placeLocation)
			.title(poiName)
			.getTitle();
		googleMap.addMarker(marker).showInfoWindow();

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// Save state for runtime changes (e.g. screen rotation)
		Measurement extra = new Measurement();
		// These two values are read back in the next onCreate as map type and zoom, so their
		// fields must match what that code expects.
		extra.intValue = googleMap.getMapType();
		extra.floatValue = googleMap.getCameraPosition().zoom;

		return extra;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_map_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Directions take two hops. LocationActivity first obtains the user's fix and adds it to
		// directionsIntent, which then starts GoogleDirectionsActivity with both points.
		case R.id.action_directions:

			// Location of the POI
			Location destination = new Location(LocationManager.PASSIVE_PROVIDER);
			destination.setLatitude(latitude);
			destination.setLongitude(longitude);

			// Start actual directions activity, ask user for routing mode and open Google Maps navigation 
			Intent directionsIntent = new Intent(getApplicationContext(),
					GoogleDirectionsActivity.class);
			directionsIntent.putExtra("placeLocation", destination);
			
			// 1st request location of current user
			Intent locationIntent = new Intent(
					this.getApplicationContext(),
					LocationActivity.class);
			// This key must match the one LocationActivity reads its target intent from.
			locationIntent.putExtra("zz.android.mobilebulgaria.INTENT", directionsIntent);
			startActivity(locationIntent);
			
			break;
		case R.id.action_share:
			new ShareLinkTask(MapActivity.this).execute();
			break;
			
		case R.id.action_map_normal:
			
			// The map-type items change only the map display; the chosen type survives rotation
			// through the retained Measurement.
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
			
		case R.id.action_map_satellite:
			
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
			
		case R.id.action_map_hybrid:
			
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
			
		case R.id.action_map_terrain:
			
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
			
		case R.id.action_google_maps_legal_notices:
			
			String legalNotices = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.google_maps_legal_notices);
			builder.setMessage(legalNotices);
			builder.setNeutralButton(R.string.ok, new LegalNoticesListener(this));
			builder.show();
			
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		
		// Every handled item returns true; unknown items go to the superclass.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog dialog = null;
	    
	    switch(id) {
        // Built when dialog id 3004 is requested. It is not cancelable, and its close button
        // finishes the activity through CloseMapListener.
        case 3004:
        	dialog = new AlertDialog.Builder(this)
        		.setMessage(getString(R.string.dialog_tiny_url_error))
        		.setTitle(getString(R.string.dialog_title_error))
                .setNeutralButton(getString(R.string.close), new CloseMapListener(this, this))
                .setCancelable(false)
                .create();
            break;
        }
	    
	    return dialog;
	}
	
}
