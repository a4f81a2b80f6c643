/*
 * PreferenceActivity base that forwards its lifecycle to an UpdateController in the same way as
 * EActivity: update status loads in onStart, a check runs in onResume, and pause and stop calls
 * follow onPause and onStop.
 */
package zz.android.lib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

public class EPreferenceActivity extends PreferenceActivity {

	private UpdateController updateController;

	private Handler handler = new Handler();

	public EPreferenceActivity() {
		super();
		this.updateController = new UpdateController();
		this.updateController.setContext( getBaseContext() );
		this.updateController.setActivity( this );
		this.updateController.setHandler( this.handler );
	}

	@SuppressWarnings( "deprecation" )
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		// Runs before super.onCreate, so the window feature request and the locale are in place
		// before PreferenceActivity builds its content.
		this.updateController.applyLanguage();
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.updateController.pauseUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateController.checkForUpdates();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.updateController.loadUpdateStatus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.updateController.stopUpdates();
	}

}
