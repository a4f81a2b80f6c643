/*
 * Gives a MapActivity the same UpdateController wiring as EActivity: the language is applied in
 * onCreate, the stored update status loads in onStart, an update check runs in onResume, and pause
 * and stop calls follow onPause and onStop.
 */
package zz.android.lib.ui;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.maps.MapActivity;

public class EMapActivity extends MapActivity {

	/**
	 * MapActivity requires this answer; false reports that no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private UpdateController updateController;

	private Handler handler = new Handler();

	public EMapActivity() {
		super();
		this.updateController = new UpdateController();
		this.updateController.setContext( getBaseContext() );
		this.updateController.setActivity( this );
		this.updateController.setHandler( this.handler );
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		this.updateController.applyLanguage();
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
