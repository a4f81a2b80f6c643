/*
 * Tests MapQuestDirectionsActivity against a stub HTTP server. The screen gets a destination as
 * the placeLocation extra, waits for location fixes, fetches a route and shows its steps in a list
 * inside a flipper. The directions helper polls: it idles the main looper and feeds fixes one at a
 * time, each only after the screen has taken the one before, until a condition set by the test
 * holds. Tests cover a gps route with Bulgarian step texts, a network fix with no route found, no
 * provider at all, and RouteRequest sent by GET.
 */
package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import com.evnevo.travel.bulgaria.errors.ErrorLocationActivity;
import com.evnevo.travel.bulgaria.model.DirectionStep;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import zz.android.lib.mapquest.directions.RouteRequest;
import zz.android.lib.utils.FileCache;

/** MapQuest turn-by-turn directions from the tracker's fix to a destination. */
@RunWith(RobolectricTestRunner.class)
public class MapQuestDirectionsTest {

	/**
	 * Set by directions so closeScreen can tear down whichever screen the test opened.
	 */
	private ActivityController<MapQuestDirectionsActivity> controller;
	/**
	 * JUnit makes a new instance for each test, so this shadow is fetched again per test from the
	 * current application.
	 */
	private final ShadowLocationManager locations = shadowOf(
			(LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));

	@BeforeClass
	public static void startStubServer() throws Exception {
		// One stub server serves the whole class; its address is read back from the stub.address
		// system property.
		StubServer.start();
	}

	@After
	public void closeScreen() {
		// Ends the application's location runs, so no tracker outlives the test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static Location at(String provider, double latitude, double longitude, float accuracy) {
		final Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(Calendar.getInstance().getTimeInMillis());
		return location;
	}

	/** Opens directions to the destination and reports each fix once the screen shows the one before. */
	private MapQuestDirectionsActivity directions(Location destination, BooleanSupplier done, Location... fixes)
			throws InterruptedException {
		final Application app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MapQuestDirectionsActivity.class,
				new Intent(app, MapQuestDirectionsActivity.class).putExtra("placeLocation", destination)).setup();
		final MapQuestDirectionsActivity screen = controller.get();
		int reported = 0;
		// Polls every 50 ms for up to 30 seconds because the route arrives off the main thread at
		// an unknown time; the assertion turns a hang into a "timed out" failure.
		for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// A fix is sent only when a listener is registered for its provider and, after the
			// first, only when currentLocation already carries the previous fix's accuracy, so no
			// fix is lost or overtakes another. Example: with fixes of 60 m and 5 m, the 5 m one
			// waits until currentLocation.getAccuracy() is 60.
			if (reported < fixes.length && !locations.getLocationUpdateListeners(fixes[reported].getProvider()).isEmpty()
					&& (reported == 0 || screen.currentLocation != null
							&& screen.currentLocation.getAccuracy() == fixes[reported - 1].getAccuracy())) {
				locations.simulateLocation(fixes[reported++]);
			}
		}
		return screen;
	}

	private static String line(ListView list, int position, int id) {
		// Asks the adapter to build a fresh row view for the position and reads one of its text
		// views.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void gpsFixInSofiaGivesTheStepsToPlovdivInBulgarian() throws Exception {
		// The destination is Plovdiv; Sofia fixes come at 60 m and then 5 m, and the run ends once
		// the result dialog appears.
		final MapQuestDirectionsActivity screen = directions(at("gps", 42.147, 24.75, 0f),
				() -> ShadowAlertDialog.getLatestAlertDialog() != null, at("gps", 42.6977, 23.3219, 60f),
				at("gps", 42.6977, 23.3219, 5f));
		final ListView list = (ListView) screen.findViewById(R.id.directionsList);
		// The list being the flipper's current view shows the screen switched from the location
		// view to the steps.
		assertEquals(list, screen.flipper.getCurrentView());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Тръгнете в посока юг.", line(list, 0, R.id.firstLine));
		assertEquals("Завийте наляво.", line(list, 1, R.id.firstLine));
		assertEquals("Стигнахте до желаната дестинация.", line(list, 2, R.id.firstLine));
		// The second line holds distance and time; the pattern accepts either decimal separator
		// and leaves the seconds open.
		assertTrue(line(list, 0, R.id.secondLine).matches("61[.,]\\d\\d km / 01:13:\\d\\d h"));
		assertNotNull(((DirectionStep) list.getAdapter().getItem(0)).getIcon());
		// The end icon's URL must be in FileCache, so step icons are downloaded and stored, not
		// only shown.
		assertNotNull(FileCache.getInstance(screen).get(System.getProperty("stub.address") + "/icons/rs_end.png"));
		assertEquals(screen.getString(R.string.dialog_title_directions),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Latitude: 42.697700",
				((TextView) screen.findViewById(R.id.tvLatitudeValue)).getText().toString());
		// No toast means neither the precision warning nor the no-directions error was shown on
		// the good path.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void networkFixWithDestinationOutsideBulgariaWarnsAndFindsNoDirections() throws Exception {
		locations.setProviderEnabled("gps", false);
		locations.setProviderEnabled("network", true);
		// A 120 m network fix should draw the not-precise toast, and the destination outside
		// Bulgaria the no-directions toast; the run ends at the second toast with the flipper
		// still on the location layout.
		final MapQuestDirectionsActivity screen = directions(at("gps", 44.0, 30.0, 0f),
				() -> ShadowToast.shownToastCount() == 2, at("network", 42.6977, 23.3219, 120f));
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.error_location_not_precise), R.id.text));
		assertEquals(screen.getString(R.string.error_no_directions),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		assertEquals(R.id.locationLayout, screen.flipper.getCurrentView().getId());
	}

	@Test
	public void noProviderShowsTheLocationError() throws Exception {
		locations.setProviderEnabled("gps", false);
		// No fixes are given: with gps off and no provider enabled by this test, the screen must
		// give up, finish and open ErrorLocationActivity.
		final MapQuestDirectionsActivity screen = directions(at("gps", 42.147, 24.75, 0f),
				() -> controller.get().isFinishing());
		assertEquals(ErrorLocationActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private static HashMap<String, Double> point(double latitude, double longitude) {
		final HashMap<String, Double> point = new HashMap<String, Double>();
		point.put("latitude", latitude);
		point.put("longitude", longitude);
		return point;
	}

	@Test
	public void aRouteAskedForByGetIsFoundToo() {
		final RouteRequest request = new RouteRequest();
		// httpMethod is set by reflection to take the GET branch; the stub must answer it with the
		// same three manoeuvres as the route above.
		ReflectionHelpers.setField(request, "httpMethod", "GET");
		request.setLocations(Arrays.asList(point(42.6977, 23.3219), point(42.147, 24.75)));
		assertEquals(3, request.fetchRoute().legs[0].maneuvers.length);
	}
}
