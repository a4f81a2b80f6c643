/*
 * A single shared tracker whose worker thread reports the application's fixes to a Handler under
 * the codes 1000000 to 1000004. An existing GPS fix with GPS enabled is reported at once as
 * 1000003. Otherwise the tracker reports 1000004 when no window is set, or restarts locating. It
 * reports 1000002 when no provider is enabled. Otherwise it polls every 500 ms for up to 120 s,
 * posting each snapshot and each newer fix, and ends with 1000003. The running flag allows one
 * worker at a time; requestStop and setHandler act on the same instance.
 */
package zz.android.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

@SuppressWarnings("unused")
public final class LocationTracker {
	/**
	 * Set by requestStop and cleared by start; the worker checks it after each 500 ms sleep.
	 */
	boolean stopRequested = false;
	/**
	 * True from start until the worker returns; a start in between only swaps the handler.
	 */
	boolean running = false;
	private Thread worker = null;

	/**
	 * The nested holder class creates the instance on first access, guarded by class
	 * initialisation.
	 */
	private static class LocationTrackerHolder {
		public static final LocationTracker INSTANCE = new LocationTracker();
	}

	public static LocationTracker getInstance() {
		return LocationTrackerHolder.INSTANCE;
	}

	/**
	 * The default Handler binds to the looper of the thread that first loads the holder class.
	 */
	volatile Handler handler = new Handler();

	/**
	 * @param application
	 *            dient zum Zugriff auf den SystemService Location
	 * @param handler
	 *            optionale Angabe dient zum Bekanntmachen der Ergebnisse an die
	 *            UI-Activity.
	 */
	public static void start(final ExtApplication application, Handler handler) {
		LocationTracker tracker = LocationTrackerHolder.INSTANCE;
		if (tracker.running) {
			tracker.applyHandler(handler);
		} else {
			tracker.running = true;
			tracker.stopRequested = false;

			if (handler != null) {
				// Locks the handler being replaced, the same lock applyHandler uses.
				synchronized (tracker.handler) {
					tracker.handler = handler;
				}
			}

			tracker.worker = new Thread() {
				@Override
				public final void run() {
					LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
					boolean cellConnected = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					boolean fineConnected = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

					// A copy, so later updates from the listener can be compared against this
					// snapshot.
					Location lastLocation = new Location(application.getLastLocation());

					// A reset passive location fails this test, because only network or GPS fixes
					// with non-zero coordinates count.
					boolean succeeded = (lastLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER) || lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) && lastLocation.getLatitude() != 0
							&& lastLocation.getLongitude() != 0;
					// Only a GPS fix with GPS enabled ends the worker at once; a network fix goes
					// on to be refreshed.
					if (succeeded && fineConnected && lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
						// 1000003: Position ermittelt
						if (tracker.handler != null) {
							tracker.handler.sendMessage(tracker.handler.obtainMessage(1000003, lastLocation));
						}
						tracker.running = false;
						return;
					}

					if (!application.isLocating()) {
						// 1000004: keine Zeitfenster konfiguriert
						if (application.getWindowMs() == 0 && application.getFallbackWindowMs() == 0) {
							if (tracker.handler != null) {
								tracker.handler.sendMessage(tracker.handler.obtainMessage(1000004, lastLocation));
							}
							tracker.running = false;
							return;
						}

						// letzte Position als veraltet markieren, damit sofort neu bestimmt wird
						application.getLastLocation().setTime(Calendar.getInstance().getTimeInMillis() - 60 * 60 * 24 * 365);
						application.start(application.getPeriodMs(), application.getWindowMs(), application.getFallbackWindowMs(), application.getTargetAccuracy(), application.getFallbackAccuracy());

						// startLocating runs later on the handler thread, so this waits up to 3000
						// ms, yielding, for the application's worker to come alive.
						long start = Calendar.getInstance().getTimeInMillis();
						while (!application.isLocating()) {
							Thread.yield();
							if (Calendar.getInstance().getTimeInMillis() - start > 3000) {
								break;
							}
						}
					}

					// Polling lasts at most 120,000 ms.
					long ms = 1000 * 120;
					if (ms < 1) {
						ms = fineConnected ? application.getWindowMs() : application.getFallbackWindowMs();
					}

					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(start.getTimeInMillis() + ms);

					if (!(cellConnected || fineConnected)) {
						// 1000002: kein Provider aktiv
						if (tracker.handler != null) {
							tracker.handler.sendMessage(tracker.handler.obtainMessage(1000002, lastLocation));
						}
						tracker.running = false;
						return;
					}

					// Ends when the application's worker dies, the time runs out, both providers
					// are disabled, the sleep is interrupted or a stop is requested.
					while (application.isLocating() && start.before(end)) {
						cellConnected = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						fineConnected = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						if (!cellConnected && !fineConnected) {
							break;
						}

						Location currentLocation = new Location(application.getLastLocation());
						// 1000000: aktueller Stand
						if (tracker.handler != null) {
							tracker.handler.sendMessage(tracker.handler.obtainMessage(1000000, currentLocation));
						}

						// 1000001: neuere Position
						if (lastLocation.getTime() < currentLocation.getTime()) {
							if (tracker.handler != null) {
								tracker.handler.sendMessage(tracker.handler.obtainMessage(1000001, currentLocation));
							}
						}

						// Reset to the current time on each pass, so the comparison with end uses
						// real elapsed time.
						start = Calendar.getInstance();

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							break;
						}

						if (tracker.stopRequested) {
							break;
						}

						// The next pass compares against this snapshot, so each new fix yields
						// 1000001 only once.
						lastLocation = currentLocation;// set LastLocation!
					}

					if (tracker.handler != null) {
						// arg1 is 1 after a stop request and 0 otherwise, arg2 is -1, and obj is
						// the application's current Location object.
						Message message = tracker.handler.obtainMessage(1000003, tracker.stopRequested ? 1 : 0, -1, application.getLastLocation());
						tracker.handler.sendMessage(message);
					}
					tracker.running = false;
				}
			};
			tracker.worker.start();
		}
	}

	public static void requestStop() {
		LocationTracker tracker = LocationTrackerHolder.INSTANCE;
		// Does not interrupt the worker; it stops after its next sleep, or runs to completion if
		// it has left the loop.
		tracker.stopRequested = true;
	}

	private LocationTracker() {
	}

	/**
	 * A null handler leaves the current one in place.
	 */
	private void applyHandler(Handler handler) {
		if (handler != null) {
			synchronized (this.handler) {
				this.handler = handler;
			}
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	public static void setHandler(Handler handler) {
		LocationTracker tracker = LocationTrackerHolder.INSTANCE;
		tracker.applyHandler(handler);
	}
}
