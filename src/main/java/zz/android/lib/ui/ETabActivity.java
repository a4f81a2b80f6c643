/*
 * TabActivity base with the same UpdateController wiring as EActivity. The saved language is
 * applied after super.onCreate, the stored update status loads in onStart, updates are checked in
 * onResume, and pause and stop calls follow onPause and onStop.
 */
package zz.android.lib.ui;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;

public class ETabActivity extends TabActivity {

	private UpdateController updateController;

	private Handler handler = new Handler();

	public ETabActivity() {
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
