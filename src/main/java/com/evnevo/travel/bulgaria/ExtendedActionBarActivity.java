package com.evnevo.travel.bulgaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.evnevo.travel.bulgaria.errors.ErrorActivity;

import java.io.File;

import zz.android.cache.EncryptedCache;
import zz.android.crypto.ByteMixer;
import zz.android.crypto.KeyMixer;
import zz.android.lib.utils.Base64;

/**
 * Base for action-bar screens. It sets up the cache key once per process, keeps analytics sessions
 * open between onStart and onStop, and handles the shared menu items and the no-internet dialog.
 */
public class ExtendedActionBarActivity extends ActionBarActivity {
	
	/** Name of the local cache area. **/
	private final String prefsName = "CACHE_TEMP";
	/** Name of the local base64-encoded cache key. **/
	private final String baseKey = "CACHE_BASE";
	/** Name of the first (uncombined) part of the real cache key. **/
	private final String payloadKey = "CACHE_ZZ1";
	/** Name of the second part of the real cache key. **/
	private final String seedKey = "CACHE_ZZ2";
	
	/** The cache instance. */
	protected EncryptedCache cache = null;
	
	/** Indicates whether the activity is currently resumed. */
	protected boolean resumed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The key lives in a static field, so only the first activity created in the process reads
		// the preferences. Every later activity reuses that key.
		if (AnalyticsFields.ActivityNames.payload == null) {
			final SharedPreferences cachePrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			
			String base64key = cachePrefs.getString(baseKey, null);
			byte[] realKey = null;
			// No stored base entry means a first run: a new key is generated and stored as three
			// entries. The else branch expects all three whenever the base entry exists, so they
			// are written together in one commit.
			if (base64key == null) {
				// Generate a new key.
				realKey = EncryptedCache.generateKey();
				
				// Generate a large enough payload.
				byte[] payload = ByteMixer.randomBytes(realKey.length);
				// Generate a seed to combine 'real' and 'fake' keys.
				int seed = KeyMixer.nextSeed();
				// Mix the keys and encode them in a string.
				byte[] realKeyEncoded = KeyMixer.apply(seed, ByteMixer.combine(payload, realKey));
				base64key = new String(Base64.encode(realKeyEncoded));
				SharedPreferences.Editor e = cachePrefs.edit();
				e.putString(payloadKey, new String(payload));
				e.putInt(seedKey, seed);
				e.putString(baseKey, base64key);
				e.commit();
			} else {
				// Re-use existing key.
				String fakeKey = cachePrefs.getString(payloadKey, null);
				// The seed and payload must be the ones written in the first branch. They are
				// undone in reverse order: revert undoes apply, then split undoes combine.
				int seed = cachePrefs.getInt(seedKey, 0);
				realKey = ByteMixer.split(
					fakeKey.getBytes(),
					KeyMixer.revert(seed, Base64.decode(base64key)));
			}
			
			AnalyticsFields.ActivityNames.payload = realKey;
		}
		
		// Initialize the cache.
		File folder = new File(Environment.getExternalStorageDirectory(), "MobileBulgaria/Cache");
		// A new cache object is made on every onCreate, but always with the process-wide key.
		cache = new EncryptedCache(this, folder, AnalyticsFields.ActivityNames.payload);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Check whether we're running on Android OS
		try {
			Class.forName("android.os.AsyncTask"); // Present only on Android
		} catch (ClassNotFoundException e) {
		}
		
		// Start a Flurry session, preferably with location enabled.
		FlurryAgent.setReportLocation(true);
		// Sessions opened here are closed in onStop, so each start is paired with one stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Start a google analytics session.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// resumed is true only between onResume and onPause.
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Terminate the Flurry session.
		FlurryAgent.onEndSession(this);
		// Terminate the google analytics session.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button just closes this screen.
		case android.R.id.home: finish(); break;
		case R.id.action_about: {
			final Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onSearchRequested() {
		final Intent intent = new Intent(getApplicationContext(), QuickSearchBox.class);
		startActivity(intent);
		// Returning false stops the framework from showing its own search UI, because
		// QuickSearchBox is started instead.
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog = null;
		switch (id) { 
		case 3007: { // No internet connection.
			// The orientation stays locked while the dialog is shown and is released only by
			// Close. The dialog cannot be cancelled, so Close is the only way out.
			this.applyCurrentOrientation();
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_no_internet))
				.setTitle(getString(R.string.dialog_title_error))
				.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						unlockOrientation();
					}
				})
				.setCancelable(false);
			dialog = builder.create();
			break;
		}
		}
		// Ids not handled above fall back to the superclass.
		if (dialog == null) dialog = super.onCreateDialog(id);
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onCreateDialog runs once per id, so the no-internet dialog locks the orientation here
		// on every display.
		if (id == 3007) this.applyCurrentOrientation();
	}
	
	protected final void showToast(String message, int duration) {
		// Inflate the layout from XML and set the inflated view to a "Toast".
		final LayoutInflater inflater = getLayoutInflater();
		final View toastView = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		// Set the text to the toast view.
		final TextView text = (TextView) toastView.findViewById(R.id.text);
		text.setText(message);
		// Construct and display the toast.
		final Toast toast = new Toast(getApplicationContext());
		toast.setDuration(duration);
		toast.setView(toastView);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	/**
	 * Shows the progress layout, where the screen has one.
	 */
	protected void showProgress() {
		setProgressVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress layout, where the screen has one.
	 */
	protected void hideProgress() {
		setProgressVisibility(View.GONE);
	}

	private void setProgressVisibility(final int visibility) {
		// Tasks call this from background threads too.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View progress = findViewById(R.id.progressBarIndeterminateLayout);
				if (progress != null) progress.setVisibility(visibility);
			}
		});
	}

	/**
	 * Tells the user that the data is downloaded because it was not found in the cache.
	 */
	protected final void notifyDownloading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final View progress = findViewById(R.id.progressBarIndeterminateLayout);
				if (progress != null) ((TextView) progress.findViewById(R.id.label)).setText(R.string.progress_downloading);
			}
		});
	}

	/**
	 * Shows a message to the user.
	 */
	protected void showMessage(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * Checks whether an internet connection is currently available.
	 */
	protected final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Only Wi-Fi and mobile are checked, so any other network type counts as no connection.
	    NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(
	    		ConnectivityManager.TYPE_WIFI);
	    NetworkInfo activeNetworkInfoMobile = connectivityManager.getNetworkInfo(
	    		ConnectivityManager.TYPE_MOBILE);
	    // A device may lack one of the network types.
	    return (activeNetworkInfo != null && activeNetworkInfo.isConnected())
	    		|| (activeNetworkInfoMobile != null && activeNetworkInfoMobile.isConnected());
	}
	
	public final void startErrorActivity(String text) {
		// Show the 'error' screen.
		Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
		intent.putExtra("message", text);
		startActivity(intent);
		// Finishing removes this screen, so going back from the error screen does not return here.
		finish();
	}
	
	/**
	 * Locks the screen orientation.
	 */
	protected final void applyCurrentOrientation() {
		// Any other orientation value leaves the current request unchanged.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}
	
	/**
	 * Allows the screen to be rotated from anywhere in 360 degrees.
	 */
	protected final void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
		
}
