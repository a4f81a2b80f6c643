package com.evnevo.travel.bulgaria;

import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.adapter.NearbyPlacesAdapter;
import com.evnevo.travel.bulgaria.model.Place;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlacesActivity extends ExtendedActionBarActivity {

	private static final String TAG = NearbyPlacesActivity.class
			.getSimpleName();

	
	
	ViewAnimator viewAnimator;
	int progressIndex;
	int listIndex;

	ArrayList places;
	private Location location;

	private ViewState savedState;

	private NearbyPlacesAdapter adapter;

	private ViewGroup progressBar;

	private ListView listView;

	// The asynchronous task to load the PoIs list
	private NearbyPlacesTask loadTask;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_places);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		actionBar.setTitle(R.string.action_title_nearby_places);

		progressBar = (ViewGroup) findViewById(R.id.progress_bar);
		
		
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(itemClickListener);
		places = new ArrayList<Place>(50);
		adapter = new NearbyPlacesAdapter(this, places);
		listView.setAdapter(adapter);
		
		viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
		progressIndex = viewAnimator.indexOfChild(progressBar);
		listIndex = viewAnimator.indexOfChild(listView);
		
		savedState = (ViewState) getLastCustomNonConfigurationInstance();
		if (savedState != null) {
			location = savedState.location;
			this.updatePlaces(savedState.items);
			viewAnimator.setDisplayedChild(savedState.index);
		} else {
			// Get location object from bundle
			Bundle extras = getIntent().getExtras();
			if (extras == null)
				throw new IllegalArgumentException(
						"No bundle with parameters given to " + TAG);
			location = (Location) extras.getParcelable("zz.android.mobilebulgaria.LOCATION");
			if (location == null)
				throw new IllegalArgumentException(
						"No location object given to " + TAG);
			// Proceed with starting the loading task
			loadTask = new NearbyPlacesTask(this);
			loadTask.execute(new Double[] { location.getLatitude(), location.getLongitude() });
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();

		// Load again when a load was cancelled by onPause, or lost with a configuration change,
		// before it ended; a load that failed finishes the screen
		if (places.isEmpty() && (loadTask == null || loadTask.isCancelled()) && !isFinishing()) {
			loadTask = new NearbyPlacesTask(this);
			loadTask.execute(new Double[] { location.getLatitude(), location.getLongitude() });
		}

		// Warn about outdated location information
		if (places.size() > 0) {	
			long ageSeconds = (System.currentTimeMillis() - location.getTime()) / 1000L;
			if (180L < ageSeconds) {
				showToast(getString(R.string.error_location_old), Toast.LENGTH_LONG);
			}
		}
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		super.onPause();

		// Cancel a loading task that has not ended; onResume starts it again
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}


	/**
	 * Returns a non-configuration instance to be restored on activity restart
	 * (only used internally).
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (savedState == null)
			savedState = new ViewState();
		savedState.items = places;
		savedState.index = viewAnimator.getDisplayedChild();
		savedState.location = location;
		return savedState;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_nearby_places_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Called when the user clicks an item in the list */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView parent, final View v,
				final int position, final long id) {
			// Store unique ID as parameter for details call
			Intent intent = new Intent(NearbyPlacesActivity.this,
					PoiDetailsActivity.class);
			intent.putExtra("poiId", id);
			intent.putExtra("poiName", ((Place) places.get(position)).getName());
			// Open PoiDetails activity
			startActivity(intent);

		}
	};

	/** Replaces the list contents and refreshes the adapter */
	protected final void updatePlaces(final List places) {
		this.places.clear();
		this.places.addAll(places);
		adapter.notifyDataSetChanged();
	}
	
	/** Shows the progress indicator */
	protected final void showProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				viewAnimator.setDisplayedChild(progressIndex);
			}
		});

	}

}
