/*
 * Home screen with four buttons that all share one click listener, HomeButtonListener, which picks the
 * screen to open from the button id.
 */
package com.evnevo.travel.bulgaria;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class MainActivity extends ExtendedActionBarActivity {

	@SuppressWarnings("unused")
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * One instance serves every button and switches on the view id, so a new button needs a
	 * matching case there or it throws.
	 */
	private final View.OnClickListener buttonClickListener = new HomeButtonListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Hide the Up button in the action bar.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(false);
		bar.show();

		((Button) findViewById(R.id.btnNearbyPlaces)).setOnClickListener(buttonClickListener);
		((Button) findViewById(R.id.btnCategories)).setOnClickListener(buttonClickListener);
		((Button) findViewById(R.id.btnSearch)).setOnClickListener(buttonClickListener);
		((Button) findViewById(R.id.btnInformation)).setOnClickListener(buttonClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The Up item is consumed and does nothing, so it never reaches the superclass handling.
		case android.R.id.home:
			return true;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
