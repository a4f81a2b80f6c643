/*
 * Turn-by-turn directions from the user's position to a destination given in the starting Intent
 * (extra "placeLocation", as for GoogleDirectionsActivity). onCreate starts the application's
 * location runs and LocationTracker, whose results LocationHandler shows in the location layout; on
 * the tracker's final fix LocationHandler starts DirectionsTask, which fills the steps list through
 * showDirections and then shows notice dialog 3008. The flipper shows the location layout, the
 * progress layout or the steps list.
 */
package com.evnevo.travel.bulgaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.adapter.DirectionsListAdapter;
import com.evnevo.travel.bulgaria.errors.ErrorLocationActivity;
import com.evnevo.travel.bulgaria.model.DirectionStep;

import java.util.ArrayList;

import zz.android.lib.ExtApplication;
import zz.android.lib.LocationTracker;

public class MapQuestDirectionsActivity extends ExtendedActionBarActivity {

	/** The latest fix, set by LocationHandler. */
	Location currentLocation = null;
	/** The point to route to, from the starting Intent. */
	Location destination = null;
	/** The running directions task, set by LocationHandler. */
	DirectionsTask directionsTask = null;
	/** The route type handed to DirectionsTask. */
	String routeType = "fastest";
	/** Shows the location layout, the progress layout or the steps list. */
	ViewAnimator flipper;

	private ListView directionsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapquest_directions);
		
		// Show the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.show();
		bar.setTitle(R.string.action_title_directions);
		
		flipper = (ViewAnimator) findViewById(R.id.flipper);
		directionsList = (ListView) findViewById(R.id.directionsList);
		
		destination = getIntent().getParcelableExtra("placeLocation");
		
		// LocationTracker needs the application's location runs configured: a run every 120 s,
		// waiting up to 120 s for 10 m with GPS, else up to 20 s for 300 m (as LocationActivity).
		final ExtApplication application = (ExtApplication) getApplication();
		application.start(120000, 120000, 20000, 10, 300);
		LocationTracker.start(application, new LocationHandler(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later tracker results go to a handler that ignores them, as this screen is gone.
		LocationTracker.setHandler(new Handler());
		// Ends the location runs started in onCreate; the tracker ends with them.
		((ExtApplication) getApplication()).stop();
		if (directionsTask != null) {
			directionsTask.cancel(true);
		}
	}
	
	/**
	 * The progress layout is a child of the flipper, so hiding it shows the location layout again.
	 */
	@Override
	protected void hideProgress() {
		flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.locationLayout)));
	}
	
	/**
	 * Shows a message as a toast of the given duration.
	 */
	protected void showMessage(final String message, final int duration) {
		showToast(message, duration);
	}
	
	/**
	 * Replaces this screen with the error screen showing the message.
	 */
	protected void showError(final String message) {
		startErrorActivity(message);
	}
	
	/**
	 * Replaces this screen with the location error screen, which shows the no-provider message.
	 */
	protected void showLocationError(final String message) {
		startActivity(new Intent(getApplicationContext(), ErrorLocationActivity.class));
		finish();
	}
	
	/**
	 * Fills the steps list and shows the flipper child at the given index.
	 */
	protected void showDirections(final ArrayList<DirectionStep> steps, final int childIndex) {
		directionsList.setAdapter(new DirectionsListAdapter(this, steps));
		flipper.setDisplayedChild(childIndex);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3008: // Notice on the directions.
			dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_directions))
				.setMessage(getString(R.string.dialog_directions_notice))
				.setNeutralButton(getString(R.string.close), null)
				.create();
			break;
		}
		if (dialog == null) dialog = super.onCreateDialog(id);
		return dialog;
	}
}
