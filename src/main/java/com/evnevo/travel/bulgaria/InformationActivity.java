/*
 * About screen: the app's name, its version and a short text about the guide.
 */
package com.evnevo.travel.bulgaria;

import android.os.Bundle;
import android.widget.TextView;

import zz.android.lib.utils.App;

public class InformationActivity extends ExtendedActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		((TextView) findViewById(R.id.tvAppName)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tvVersion)).setText(
				String.format(getString(R.string.information_version), App.getVersionName(this)));
		((TextView) findViewById(R.id.tvInformation)).setText(R.string.information_text);
	}
}
