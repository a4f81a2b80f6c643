/*
 * Exercises the location fix flow end to end: the home button opens LocationActivity with a nested
 * target intent, the screen asks for LocationService, and the helper runs that service and feeds
 * one simulated fix through the shadow location manager. The checks cover the text the screen
 * shows for a fix and when it forwards the fix to NearbyPlacesActivity under the LOCATION extra,
 * either on Proceed or by itself for a close network-only fix. They also cover the error screen
 * when no provider is on, keeping the target across a rotation, and the library's own location
 * screen. The provider flags set in setUp and in each test decide which path the screen takes.
 */
package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.errors.ErrorLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import zz.android.lib.location.LocationService;

/** Location fix screen, its service and the library's location screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

	private Application app;
	/**
	 * Shadow of the system location manager, shared by setUp, the helper and the tests; provider
	 * flags set on it hold for the rest of the test.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService("location"));
		// Every test starts with the network provider on; tests that need network or gps off
		// switch them off themselves before the screen starts.
		locations.setProviderEnabled("network", true);
	}

	/** Runs the service the screen started, as the system would, and reports one fix. */
	private void runServiceAndReport(String provider, float accuracy) {
		// Robolectric only records the screen's request to start the service, so the helper takes
		// that intent and builds the service itself.
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// create and then startCommand (flags 0, start id 1) follow the system's start order; the
		// service has to be listening before a fix is simulated.
		Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		// A null provider reports no fix at all, so the service sees only which providers are
		// enabled.
		if (provider != null) {
			final Location fix = new Location(provider);
			fix.setLatitude(42.6977);
			fix.setLongitude(23.3219);
			fix.setAccuracy(accuracy);
			fix.setTime(System.currentTimeMillis());
			locations.simulateLocation(fix);
		}
		// Idling the main looper delivers the fix and the screen updates it causes before the
		// caller reads any view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the intent exactly as home builds it, nested target included, so LocationActivity gets
	 * the same extras it would get in the app.
	 */
	private static Intent locationScreenFromHome() {
		final MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.btnNearbyPlaces).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeNearbyGoesThroughTheFixAndProceedForwardsIt() {
		final LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, locationScreenFromHome())
				.setup().get();
		// A 50 m gps fix fills the views, with latitude to six decimals and accuracy in whole
		// metres, but does not finish the screen; forwarding waits for Proceed.
		runServiceAndReport("gps", 50f);
		assertEquals("Latitude: 42.697700", ((TextView) screen.findViewById(R.id.latitude)).getText().toString());
		assertEquals("Accuracy: 50 m", ((TextView) screen.findViewById(R.id.accuracy)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.time)).getText().toString().startsWith("Time: "));
		assertFalse(screen.isFinishing());

		assertTrue(screen.findViewById(R.id.proceed).isEnabled());
		screen.findViewById(R.id.proceed).performClick();
		final Intent target = shadowOf(screen).getNextStartedActivity();
		assertEquals(NearbyPlacesActivity.class.getName(), target.getComponent().getClassName());
		// The fix reaches the target under the LOCATION extra, and its longitude must match the
		// simulated one.
		final Location sent = target.getParcelableExtra("zz.android.mobilebulgaria.LOCATION");
		assertEquals(23.3219, sent.getLongitude(), 1e-9);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void networkOnlyFixWithin300MetresIsForwardedWithoutProceed() {
		// With gps off, network is the only source, so a 250 m fix, inside the 300 m bound the
		// test name gives, is forwarded at once without Proceed.
		locations.setProviderEnabled("gps", false);
		final LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, locationScreenFromHome())
				.setup().get();
		runServiceAndReport("network", 250f);
		final Intent target = shadowOf(screen).getNextStartedActivity();
		assertEquals(NearbyPlacesActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(250f, ((Location) target.getParcelableExtra("zz.android.mobilebulgaria.LOCATION")).getAccuracy(), 0f);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void allProvidersOffShowsTheLocationErrorUntilOneIsOnAgain() {
		locations.setProviderEnabled("gps", false);
		locations.setProviderEnabled("network", false);
		final LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, locationScreenFromHome())
				.setup().get();
		// With both providers off no fix is reported, and the screen must open
		// ErrorLocationActivity and finish.
		runServiceAndReport(null, 0f);
		assertEquals(ErrorLocationActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// With gps on again, a fresh screen starts nothing and stays open waiting for a fix, so
		// the error is not remembered between screens.
		locations.setProviderEnabled("gps", true);
		final LocationActivity again = Robolectric.buildActivity(LocationActivity.class, locationScreenFromHome())
				.setup().get();
		runServiceAndReport(null, 0f);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void rotatingBeforeTheFirstFixKeepsTheTarget() {
		final ActivityController<LocationActivity> controller = Robolectric
				.buildActivity(LocationActivity.class, locationScreenFromHome()).setup();
		// recreate destroys and rebuilds the activity as a rotation would, before any fix arrives;
		// the later Proceed click proves the nested target survived.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		runServiceAndReport("gps", 50f);
		controller.get().findViewById(R.id.proceed).performClick();
		assertEquals(NearbyPlacesActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void libraryScreenShowsTheBroadcastFix() {
		final zz.android.lib.location.LocationActivity screen = Robolectric
				.setupActivity(zz.android.lib.location.LocationActivity.class);
		// Before any fix the library screen keeps Proceed disabled; the broadcast 8 m fix fills
		// longitude and accuracy and enables it.
		assertFalse(screen.findViewById(R.id.proceed).isEnabled());
		runServiceAndReport("gps", 8f);
		assertEquals("Longitude: 23.321900", ((TextView) screen.findViewById(R.id.longitude)).getText().toString());
		assertEquals("Accuracy: 8 m", ((TextView) screen.findViewById(R.id.accuracy)).getText().toString());
		assertTrue(screen.findViewById(R.id.proceed).isEnabled());
	}
}
