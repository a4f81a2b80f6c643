/*
 * Base Activity that forwards its lifecycle to an UpdateController built in the constructor. The
 * saved language is applied in onCreate, the stored update status loads in onStart, an update
 * check runs in onResume, and onPause and onStop pass on the pause and stop calls. The Handler
 * binds to the Looper of the thread that constructs the activity.
 */
package zz.android.lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class EActivity extends Activity {

	private UpdateController updateController;

	private Handler handler = new Handler();

	public EActivity() {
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
