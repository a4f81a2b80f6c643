/*
 * The owning activity must be set before applyLanguage or any enabled update method runs, since
 * they read it. Update work happens only when updateEnabled is true. In that case loadUpdateStatus
 * copies stored flags into UpdateManager, checkForUpdates starts an UpdateCheckTask, and
 * notifyNewUpdate consults UpdateManager's version flag and priority. A static flag shared by all
 * controllers marks a check in progress.
 */
package zz.android.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Window;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zz.android.lib.locale.LanguagePrefs;
import zz.android.lib.update.UpdateManager;
import zz.android.lib.update.UpdateMarker;
import zz.android.lib.update.UpdatePreferences;
import zz.android.lib.utils.App;
import zz.android.lib.utils.Logger;

/*
 * Helper shared by the E*Activity classes: applies the saved language
 * and runs the update check.
 */
public final class UpdateController {

	/**
	 * Gates checkForUpdates and loadUpdateStatus; while it is false, both do nothing.
	 */
	private boolean				updateEnabled			= false;

	/**
	 * Format pattern for the check URL; UpdateCheckTask fills it with appId, the version name and
	 * flavor.
	 */
	private String				updateUrl				= "";
	private String				appId					= "";
	private String				flavor					= "";

	private Context				context;

	Activity					activity;

	private UpdateMarker		updateInfo;

	/**
	 * Static, so a check started from one activity's controller is visible to every other
	 * controller.
	 */
	private static boolean		checkInProgress			= false;

	private Handler				handler;

	private final Runnable		showProgress			= new Runnable() {
															@Override
															public final void run() {
																activity.setProgressBarIndeterminateVisibility( true );
															}
														};

	private final Runnable		hideProgress			= new Runnable() {
															@Override
															public final void run() {
																activity.setProgressBarIndeterminateVisibility( false );
															}
														};

	/**
	 * Both accessors lock on the class, so the background task and the main thread see the latest
	 * value.
	 */
	protected static synchronized boolean isChecking() {
		return UpdateController.checkInProgress;
	}

	protected static synchronized void setChecking( boolean isInProgress ) {
		UpdateController.checkInProgress = isInProgress;
	}

	/**
	 * requestWindowFeature must come before content is set on the window, so this must run before
	 * setContentView. The stored code, for example "en", becomes the process default locale and
	 * the resources' locale.
	 */
	public final void applyLanguage() {
		// Locale Read&Apply
		this.activity.requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		String language = LanguagePrefs.getLanguage( this.activity );
		final Locale locale = new Locale( language );
		Locale.setDefault( locale );
		final Configuration config = new Configuration();
		config.locale = locale;
		this.activity.getResources().updateConfiguration( config, null );
	}

	public static void pauseUpdates() {
	}

	public final void checkForUpdates() {
		if ( this.updateEnabled ) {

			new UpdateCheckTask( this ).execute(
					new String[] { this.updateUrl, this.appId,
							App.getVersionName( this.activity ), this.flavor } );

			// Runs at once on the status loaded in onStart, not on this check's result; the task
			// calls it again if it finds an update.
			this.notifyNewUpdate();
		}
	}

	public final void loadUpdateStatus() {
		if ( this.updateEnabled ) {

			// Read internal update status
			SharedPreferences updatePreferences = this.activity.getSharedPreferences(
					"update",
					Context.MODE_PRIVATE );
			// Copies the stored new-version flag and priority into UpdateManager; the flag
			// defaults to no new version.
			boolean isNewVersion = updatePreferences.getBoolean( "isNewVersion", false );
			UpdateManager.setNewVersion( isNewVersion );

			int priority = UpdatePreferences.getPriority( this.activity );

			UpdateManager.setPriority( priority );

		}
	}

	public static void stopUpdates() {
	}

	public final void setContext( Context context ) {
		this.context = context;
	}

	public final void setActivity( Activity activity ) {
		this.activity = activity;
	}

	public final void setHandler( Handler handler ) {
		this.handler = handler;
	}

	/**
	 * Acts only when UpdateManager reports a new version. Priority 1 skips the postpone date; any
	 * other priority goes ahead only once today has reached that date.
	 */
	final void notifyNewUpdate() {
		if ( UpdateManager.isNewVersion() ) {
			if ( UpdateManager.getPriority() == 1 ) {

				UpdateMarker updateInfo = this.updateInfo;
				int priority = UpdateManager.getPriority();

			}

			else {

				// Today is reduced to midnight in the same zone as the stored date, so a postpone
				// date of today matches through equals.
				DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
				dateFormat.setTimeZone( TimeZone.getTimeZone( "Europe/Sofia" ) );
				SharedPreferences updatePreferences = this.activity.getSharedPreferences(
						"update",
						Context.MODE_PRIVATE );
				// When no postpone date is stored, the default is an earlier day, so nothing is
				// postponed.
				String postponeDate = updatePreferences.getString( "postponeDate", "2010-01-01" );
				Date currentDate = new Date();
				String today = dateFormat.format( currentDate );
				try {

					currentDate = dateFormat.parse( today );

				} catch ( ParseException exception ) {

					Logger.debug(
							"UpdateActivity",
							"notifyForNewUpdate",
							"Exception: " + exception.toString() );
				}

				// If the stored date fails to parse, postponedDate stays the current instant,
				// which is after today's midnight, so the branch below is skipped.
				Date postponedDate = new Date();

				try {
					postponedDate = dateFormat.parse( postponeDate );
				} catch ( ParseException exception ) {

					Logger.debug(
							"UpdateActivity",
							"notifyForNewUpdate",
							"Exception: " + exception.toString() );
				}

				if ( currentDate.equals( postponedDate ) || currentDate.after( postponedDate ) ) {

					UpdateMarker updateInfo = this.updateInfo;
					int priority = UpdateManager.getPriority();
				}
			}
		}
	}

}
