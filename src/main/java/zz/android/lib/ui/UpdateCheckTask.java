/*
 * Runs a once-a-day update check on a background thread. doInBackground first checks the
 * controller's static checking flag. It then compares today's date with the stored last-check date
 * in one fixed time zone and fetches JSON from a URL built from its four parameters. It stores the
 * returned version details in the "update" preferences and reports whether that version differs
 * from the installed one. onPostExecute then asks the controller to notify on the main thread.
 */
package zz.android.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import zz.android.lib.update.UpdateManager;
import zz.android.lib.update.UpdatePreferences;
import zz.android.lib.utils.App;
import zz.android.lib.utils.HttpUtils;
import zz.android.lib.utils.Logger;

/*
 * UpdateCheckTask subclass
 * 
 * This class acts as a AsyncTask to run the thread responsible for checking for updates!
 */
final class UpdateCheckTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Supplies the activity whose preferences and version name are read from the background
	 * thread.
	 */
	final UpdateController controller;

	UpdateCheckTask( final UpdateController controller ) {
		this.controller = controller;
	}

	@Override
	protected final Boolean doInBackground( final String... params ) {
		// Skips the run while another task has set the shared checking flag; the exits below clear
		// the flag again.
		if ( UpdateController.isChecking() ) {

			return false;
		}

		else {

			UpdateController.setChecking( true );

			Logger.debug( "ActivityTools.UpdateCheckTask", "doInBackground", "Update check started..." );

			// Formatting today as year-month-day in this zone and parsing it back yields midnight
			// of the current day there, so two runs on the same calendar day compare equal.
			DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
			dateFormat.setTimeZone( TimeZone.getTimeZone( "Europe/Sofia" ) );
			Date currentDate = new Date();
			String today = dateFormat.format( currentDate );
			try {

				currentDate = dateFormat.parse( today );

			} catch ( ParseException exception ) {

				Logger.debug(
						"ActivityTools.UpdateCheckTask",
						"doInBackground",
						"Exception: " + exception.toString() );
			}

			SharedPreferences updatePreferences = this.controller.activity
					.getSharedPreferences( "update", Context.MODE_PRIVATE );
			// When no value is stored, the default is an earlier day, so a first run goes on to
			// the check.
			String latestCheckDate = updatePreferences.getString( "lastCheck", "2010-01-01" );

			Date lastCheckDate = new Date();

			try {
				// If parsing fails, lastCheckDate keeps the current instant, which matches today's
				// midnight only at exactly midnight, so the check goes ahead.
				lastCheckDate = dateFormat.parse( latestCheckDate );
			} catch ( ParseException exception ) {

				Logger.debug(
						"ActivityTools.UpdateCheckTask",
						"doInBackground",
						"Exception: " + exception.toString() );
			}

			// Check at most once a day
			if ( currentDate.equals( lastCheckDate ) ) {

				UpdateController.setChecking( false );
				Logger.debug( "ActivityTools.UpdateCheckTask", "doInBackground", "Update check stopped." );
				return false;

			}

			else {

				boolean updateIsFound = false;

				/** The update info */
				String
				/* Application version */
				version = null,
				/* The brief description for the update */
				briefDesc = null,
				/* The full description for the update */
				fullDesc = null,
				/* The url to the new apk for download */
				apkUrl = null,
				/* The md5 checksum for the new apk */
				apkMd5 = null;

				/** The update priority - 1 ignores the postpone date */
				int priority = 0;

				String jsonString = null;

				try {
					// params[0] is a format pattern filled with params[1] to params[3];
					// checkForUpdates passes the app id, the installed version name and the
					// flavor. Any exception is treated like an empty response.
					jsonString = HttpUtils.fetchStream(
							String.format( params[0], params[1], params[2], params[3] ),
							"UTF-8" );

				}

				catch ( Exception exception ) {
					jsonString = null;
				}

				// No date is stored on this path, so the next resume on the same day retries.
				if ( null == jsonString ) {
					UpdateController.setChecking( false );
					Logger.debug(
							"ActivityTools.UpdateCheckTask",
							"doInBackground",
							"Update check stopped - no internet or communication error." );
					return false;
				}

				try {
					JSONObject updateData = new JSONObject( jsonString );

					// A missing or JSON-null version means no update. Otherwise the other five
					// keys are required, and a missing one throws JSONException before anything is
					// stored.
					if ( !updateData.isNull( "version" ) ) {

						version = updateData.get( "version" ).toString();
						priority = updateData.getInt( "priority" );
						briefDesc = updateData.get( "briefDesc" ).toString();
						fullDesc = updateData.get( "fullDesc" ).toString();
						apkUrl = updateData.get( "apkUrl" ).toString();
						apkMd5 = updateData.get( "apkMd5" ).toString();

						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"version: " + version );
						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"priority: " + priority );
						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"briefDesc: " + briefDesc );
						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"fullDesc: " + fullDesc );
						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"apkUrl: " + apkUrl );
						Logger.debug(
								"ActivityTools.UpdateCheckTask",
								"doInBackground",
								"apkMd5: " + apkMd5 );

						// The flag and the details are saved whenever the server names a version,
						// before it is compared with the installed one.
						UpdatePreferences.saveNewVersionFlag( this.controller.activity, true );

						// Each key goes through its own editor; commit blocks until the value is
						// written, which happens on this background thread.
						SharedPreferences.Editor versionNumberPrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						versionNumberPrefsEditor.putString( "newVersionNumber", version );
						versionNumberPrefsEditor.commit();

						SharedPreferences.Editor priorityPrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						priorityPrefsEditor.putInt( "priority", priority );
						priorityPrefsEditor.commit();

						SharedPreferences.Editor briefdescPrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						briefdescPrefsEditor.putString( "briefDesc", briefDesc );
						briefdescPrefsEditor.commit();

						SharedPreferences.Editor fulldescPrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						fulldescPrefsEditor.putString( "fullDesc", fullDesc );
						fulldescPrefsEditor.commit();

						SharedPreferences.Editor apkurlPrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						apkurlPrefsEditor.putString( "apkUrl", apkUrl );
						apkurlPrefsEditor.commit();

						SharedPreferences.Editor apkMd5PrefsEditor = this.controller.activity
								.getSharedPreferences( "update", Context.MODE_PRIVATE ).edit();
						apkMd5PrefsEditor.putString( "apkMd5", apkMd5 );
						apkMd5PrefsEditor.commit();

						// A plain string comparison in which any difference counts: server "1.10"
						// against installed "1.2" is an update, and so is an older server version.
						if ( !version.equals( App.getVersionName( this.controller.activity ) ) ) {

							UpdateManager.setNewVersion( true );
							UpdateManager.setPriority( priority );
							updateIsFound = true;
						}

					} else {
						updateIsFound = false;
					}

					// Reached only when parsing succeeded, with or without a version, so a
					// JSONException leaves the last-check date unchanged and a later run retries.
					UpdatePreferences.setLastCheck(
							this.controller.activity,
							dateFormat.format( currentDate ) );

				} catch ( JSONException exception ) {
					Logger.debug(
							"UpdateActivity.UpdateCheckTask",
							"doInBackground",
							"Exception: " + exception.toString() );
				}

				// Cleared on both the success path and the JSON failure path.
				UpdateController.setChecking( false );

				Logger.debug(
						"UpdateActivity.UpdateCheckTask",
						"doInBackground",
						"Update check stops" );

				return updateIsFound;
			}
		}
	}

	@Override
	protected final void onPostExecute( final Boolean updateFound ) {
		// Runs on the main thread; the value is never null because doInBackground returns a
		// primitive boolean on every path.
		if ( updateFound.booleanValue() ) {
			this.controller.notifyNewUpdate();
		}
	}

}
