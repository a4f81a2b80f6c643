/*
 * Runs repeated location fixes from a shared Application object. start stores the window and
 * accuracy settings and schedules a Timer that, once per period, sends message 1 to the handler
 * when the last fix is older than the period. The handler calls startLocating only when no worker
 * is alive. startLocating clears lastLocation, registers the listener with several providers and
 * holds a partial wake lock. Its worker thread then polls until a fix is accurate enough, the
 * window runs out or a stop lasts. The listener replaces lastLocation with better or newer fixes,
 * and stop ends the timer.
 */
package zz.android.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class ExtApplication extends Application {
	/**
	 * Also used as the wake lock tag in startLocating.
	 */
	final public static String TAG = ExtApplication.class.getSimpleName();

	/**
	 * Set in onCreate to the running Application object.
	 */
	private static ExtApplication instance;

	/** Context-Handler **/
	final Handler handler = new ExtApplicationHandler(this);

	protected GsmCellLocation cellLocation = null;
	
	protected int cellCount = 0;

	protected String provider = null;

	/**
	 * Timer regelmäßig ausgewählte Operationen auf dem MainThread anstossen -
	 * und nicht auf dem Worker-Thread - dafür da
	 **/
	protected Timer timer = null;

	/** Stop-Flag **/
	volatile boolean stopped = false;

	/** Polling-Periode bis zur nächsten Positionsbestimmung **/
	private int periodMs = 0;

	/** Zeitfenster für Positionsbestimmung **/
	int windowMs = 0;

	/** Fallback-Zeitfenster für Positionsbestimmung **/
	int fallbackWindowMs = 0;

	/**
	 * Upper bound in metres, compared with Location.getAccuracy() while GPS is enabled;
	 * fallbackAccuracy applies otherwise.
	 */
	int targetAccuracy = 0;

	int fallbackAccuracy = 0;

	private Thread worker = null;

	/**
	 * Starts with coordinates 0, which the worker, the listener and LocationTracker all treat as
	 * no fix yet; the listener replaces the object rather than changing it.
	 */
	Location lastLocation = new Location(LocationManager.PASSIVE_PROVIDER);

	/** Location-Listener **/
	final LocationListener locationListener = new ExtApplicationLocationListener(this);

	@Override
	public void onCreate() {
		super.onCreate();

		ExtApplication.instance = this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Startet die periodische Positionsbestimmung; der Timer stößt über den
	 * Handler eine neue Bestimmung an, sobald die letzte Position älter als
	 * die Periode ist.
	 **/
	final public void start(int periodMs, int windowMs, int fallbackWindowMs, int targetAccuracy, int fallbackAccuracy) {
		// Stored before any run is requested, because the handler reads these fields when it calls
		// startLocating.
		this.periodMs = periodMs;
		this.windowMs = windowMs;
		this.fallbackWindowMs = fallbackWindowMs;
		this.targetAccuracy = targetAccuracy;
		this.fallbackAccuracy = fallbackAccuracy;

		this.stopped = false;
		// An existing timer keeps its old period; only a run is requested, and only when none is
		// alive.
		if (this.timer != null) {
			if (!isLocating()) {
				this.handler.sendEmptyMessage(1);
			}
		} else {
			this.timer = new Timer();
			// The task runs on the Timer thread, first with no delay. Example: with a fix time of
			// 10000 and a period of 60000, message 1 is sent once the clock reaches 70000. A
			// freshly reset location has time 0, so it triggers at once.
			this.timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public final void run() {
					if (stopped) {
						// Ends this task after a stop; stop also cancels the whole timer.
						cancel();
					} else {
						long targetMs = lastLocation == null ? -1 : lastLocation.getTime() + periodMs;
						if (Calendar.getInstance().getTimeInMillis() >= targetMs) {
							handler.sendEmptyMessage(1);
						}
					}
				};
			}, 0, periodMs);
		}
	}

	final public void stop() {
		this.stopped = true;

		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
		}
		// Cleared so the next start creates and schedules a new timer.
		this.timer = null;
	}

	protected final void startLocating(int windowMs, int fallbackWindowMs, int targetAccuracy, int fallbackAccuracy) {
		// Reset so a fix from an earlier run cannot satisfy this run's accuracy test.
		this.lastLocation = new Location(LocationManager.PASSIVE_PROVIDER);
		LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			// The IllegalArgumentException catches let each provider registration fail on its own
			// without stopping the others.
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this.locationListener);
		} catch (IllegalArgumentException e) {
		}
		try { // Network, LowAccuracy
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);

			// getBestProvider with true only picks an enabled provider; if it returns null,
			// requestLocationUpdates throws IllegalArgumentException and this request is skipped.
			locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), 0, 0, this.locationListener);
		} catch (IllegalArgumentException e) {
		}
		try { // GPS, HighAccuracy
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);

			locationManager.requestLocationUpdates(locationManager.getBestProvider(criteria, true), 0, 0, this.locationListener);
		} catch (IllegalArgumentException e) {
		}

		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// Keeps the CPU running through the window. The finally block in the worker always
		// releases it.
		final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();

		this.stopped = false;
		this.worker = new Thread(new Runnable() {
			@Override
			public final void run() {
				boolean fineProviderConnected = false;
				try {
					fineProviderConnected = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (IllegalArgumentException e) {
				}

				int LOOP_MS = 200;
				// When GPS is enabled the primary window and accuracy apply; otherwise the
				// fallback pair applies.
				int runWindowMs = fineProviderConnected ? windowMs : fallbackWindowMs;
				int runAccuracy = fineProviderConnected ? targetAccuracy : fallbackAccuracy;

				// warten, bis eine ausreichend genaue Position vorliegt oder das Zeitfenster abgelaufen ist
				Calendar start = GregorianCalendar.getInstance();
				Calendar end = GregorianCalendar.getInstance();
				end.add(Calendar.MILLISECOND, runWindowMs);
				try {
					while (start.before(end)) {
						// Advancing start by LOOP_MS counts iterations rather than reading the
						// clock. Example: a window of 30000 ms allows 150 sleeps of 200 ms each,
						// plus processing time.
						start.add(Calendar.MILLISECOND, LOOP_MS);
						Thread.sleep(LOOP_MS);
						// Example: a fix with non-zero coordinates and accuracy 25 ends the wait
						// when runAccuracy is 50.
						if (lastLocation != null && lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0 && lastLocation.getAccuracy() <= runAccuracy) {
							break;
						} else if (stopped) {
							// A stop is honoured only if it still holds after 3000 ms, so a start
							// within that time keeps this run going.
							Thread.sleep(3000);
							if (stopped) {
								break;
							}
						}
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
				} finally {
					// Runs on every exit path, so updates are unregistered and the lock is
					// released even after an exception.
					locationManager.removeUpdates(ExtApplication.this.locationListener);
					wakeLock.release();
				}
			}
		});
		this.worker.start();
	}

	final public boolean isLocating() {
		// A run counts as active only while its worker thread is alive.
		return this.worker != null ? this.worker.isAlive() : false;
	}

	final public Location getLastLocation() {
		return this.lastLocation;
	}

	public final int getPeriodMs() {
		return this.periodMs;
	}

	public final int getWindowMs() {
		return this.windowMs;
	}

	public final int getFallbackWindowMs() {
		return this.fallbackWindowMs;
	}

	public final int getTargetAccuracy() {
		return this.targetAccuracy;
	}

	public final int getFallbackAccuracy() {
		return this.fallbackAccuracy;
	}
}
