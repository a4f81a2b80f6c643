/*
 * Error screen: shows the message given as the "message" extra. The more specific error screens
 * extend it and supply their own message.
 */
package com.evnevo.travel.bulgaria.errors;

import android.os.Bundle;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.ExtendedActionBarActivity;
import com.evnevo.travel.bulgaria.R;

public class ErrorActivity extends ExtendedActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView) findViewById(R.id.tvErrorMessage)).setText(errorMessage());
	}

	/**
	 * The message to show.
	 */
	protected String errorMessage() {
		return getIntent().getStringExtra("message");
	}
}
