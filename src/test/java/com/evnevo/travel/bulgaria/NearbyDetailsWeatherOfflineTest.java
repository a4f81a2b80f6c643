/*
 * Runs nearby places, place details, weather forecast and the offline cache against the stub
 * server. Nearby starts from a Location of chosen age, lists places by distance and opens
 * PoiDetailsActivity; details and forecast screens take their id or coordinates as extras. The
 * offline test uses the cache key held in the static AnalyticsFields.ActivityNames.payload, and
 * clearing it before each test acts like a process restart. Loads are awaited with the shared
 * await helper, or held with holdTasks and released with runHeld when a screen must be paused or
 * rotated mid-load.
 */
package com.evnevo.travel.bulgaria;

import static com.evnevo.travel.bulgaria.CategorySearchTest.await;
import static com.evnevo.travel.bulgaria.CategorySearchTest.holdTasks;
import static com.evnevo.travel.bulgaria.CategorySearchTest.runHeld;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.Place;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import zz.android.cache.CachePurger;
import zz.android.cache.EncryptedCache;

/** Jobs of issue 4 against the stub server: nearby places, place details, weather, offline cache. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDetailsWeatherOfflineTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startStub() {
		StubServer.start();
	}

	/** Each test starts as a new process: the base activity reads or makes the cache key. */
	@Before
	public void newProcess() {
		AnalyticsFields.ActivityNames.payload = null;
		// FlurryAgent.events is static; clearing it lets the offline test count only its own
		// NEARBY_PLACES events.
		FlurryAgent.events.clear();
	}
	private <A extends Activity> ActivityController<A> start(Class<A> type, Intent extras) {
		// putExtras copies the given intent's extras onto one aimed at the activity, so callers
		// pass a bare Intent holding only extras.
		return Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup();
	}

	private ActivityController<NearbyPlacesActivity> nearby(double lat, double lon, long age) {
		Location loc = new Location("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		// The fix's time is now minus age, so age is how many milliseconds old the fix is; four
		// minutes is used to bring up the old-location message.
		loc.setTime(System.currentTimeMillis() - age);
		return start(NearbyPlacesActivity.class, new Intent().putExtra("zz.android.mobilebulgaria.LOCATION", loc));
	}

	private static ListView loadedList(Activity a) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The adapter fills in when the load ends, so the list is returned only once it has a row.
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The app shows its messages as custom toasts with text in R.id.text, so this checks the
	 * string was shown that way.
	 */
	private boolean toasted(int message) {
		return ShadowToast.showedCustomToast(app.getString(message), R.id.text);
	}

	@Test
	public void nearbyListsPlacesByDistanceAndOpensDetails() throws Exception {
		NearbyPlacesActivity a = nearby(42.6977, 23.3219, 0).get();
		ListView list = loadedList(a);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the closest place, the cathedral at 0.92 km from the Sofia fix, with its name
		// upper-cased.
		assertEquals("0.92 km", text(row, R.id.firstColumn));
		assertTrue(text(row, R.id.secondColumn).startsWith("КАТЕДРАЛА „СВЕТИ"));
		assertTrue(list.getAdapter().getCount() > 1);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PoiDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The row click passes the place id and its name in original case to the details screen.
		assertEquals(1L, next.getLongExtra("poiId", 0));
		assertTrue(next.getStringExtra("poiName").startsWith("Катедрала"));
	}

	@Test
	public void emptyOrOldAnswersShowTheirMessages() throws Exception {
		// A fix with nothing nearby gives the no-results toast, and place 999 the no-details
		// toast.
		nearby(44.0, 30.0, 0);
		await(() -> toasted(R.string.no_results));
		start(PoiDetailsActivity.class, new Intent().putExtra("poiId", 999L));
		await(() -> toasted(R.string.error_no_poi_details));
		// A four-minute-old fix still loads, but the old-location warning appears only when the
		// screen resumes again, not on the first start.
		ActivityController<NearbyPlacesActivity> old = nearby(42.6977, 23.3219, 4 * 60 * 1000L);
		loadedList(old.get());
		assertFalse(toasted(R.string.error_location_old));
		old.pause().resume();
		assertTrue(toasted(R.string.error_location_old));
	}

	@Test
	@Config(qualifiers = "w150dp-mdpi")
	public void detailsShowNameTextScaledThumbnailAndButtons() throws Exception {
		PoiDetailsActivity a = start(PoiDetailsActivity.class,
				new Intent().putExtra("poiId", 1L).putExtra("poiName", "Катедрала")).get();
		View panel = a.findViewById(R.id.button_panel_layout);
		await(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("Катедрала", a.getSupportActionBar().getTitle());
		assertTrue(text(a.getWindow().getDecorView(), R.id.title).startsWith("КАТЕДРАЛА „СВЕТИ"));
		assertTrue(text(a.getWindow().getDecorView(), R.id.details).startsWith("Построена между 1882"));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
		assertEquals(130, thumb.getWidth()); // 160x120 fitted to the 150 px screen less 20 px
		// 120 scaled by 130/160 gives 97.5, and the height is expected rounded down to 97.
		assertEquals(97, thumb.getHeight());
		assertTrue(a.findViewById(R.id.weather_button).performClick());
		Intent weather = shadowOf(a).getNextStartedActivity();
		assertEquals(WeatherForecastActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals(42.6958, weather.getDoubleExtra("latitude", 0), 1e-9);
	}

	private View forecast(double lat, double lon) throws InterruptedException {
		Activity a = start(WeatherForecastActivity.class,
				new Intent().putExtra("latitude", lat).putExtra("longitude", lon)).get();
		// txtWeather5 is the last row, so text there means the whole forecast is filled.
		await(() -> text(a.getWindow().getDecorView(), R.id.txtWeather5).length() > 0);
		return a.getWindow().getDecorView();
	}

	@Test
	public void weatherFillsSixRowsAndLeavesOutMissingValues() throws Exception {
		View v = forecast(42.6958, 23.33283); // Sofia; day 2 has no wind and no precipitation
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		int[] titles = { R.id.txtWeatherTitle1, R.id.txtWeatherTitle2, R.id.txtWeatherTitle3, R.id.txtWeatherTitle4, R.id.txtWeatherTitle5 };
		int[] icons = { R.id.imgWeather0, R.id.imgWeather1, R.id.imgWeather2, R.id.imgWeather3, R.id.imgWeather4, R.id.imgWeather5 };
		assertEquals("Now", text(v, R.id.txtWeatherTitle0));
		Calendar day = Calendar.getInstance();
		// Rows 1 to 5 are titled with the next five dates in "dd MMMM yyyy" form, one day apart;
		// row 0 is "Now".
		for (int title : titles) {
			day.add(Calendar.DATE, 1);
			assertEquals(sdf.format(day.getTime()), text(v, title));
		}
		for (int icon : icons) {
			assertNotNull(((ImageView) v.findViewById(icon)).getDrawable());
		}
		// A full row has five labelled lines; a missing value drops its whole line, so row 2 keeps
		// only temperature and range.
		assertEquals("Temperature: 12 °C\nMin/max: 7/15 °C\nPrecipitation: 0.0 mm\nWind: 1.5 km/h\nWind direction: С",
				text(v, R.id.txtWeather0));
		assertEquals("Temperature: 18 °C\nMin/max: 13/21 °C", text(v, R.id.txtWeather2));
	}

	@Test
	public void weatherLeavesOutMissingTemperatureRangeAndDirection() throws Exception {
		assertEquals("Temperature: 16 °C\nPrecipitation: 0.0 mm\nWind: 3.9 km/h\nWind direction: СИ",
				text(forecast(42.147, 24.75), R.id.txtWeather0)); // Plovdiv day 0: no range
		assertEquals("Min/max: 8/16 °C\nPrecipitation: 0.0 mm\nWind: 7.1 km/h",
				text(forecast(43.08, 25.65), R.id.txtWeather4)); // Tarnovo day 4: no temperature, no direction
	}

	@Test
	public void offlineServesCachedAnswerAfterRestartAndUncachedGoesToInternetError() throws Exception {
		loadedList(nearby(42.6977, 23.3219, 0).get());
		// The key stored by the first online load is kept so the read-back after the simulated
		// restart can be compared with it.
		byte[] key = AnalyticsFields.ActivityNames.payload;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no wifi or mobile info the next load has no network, and its place was never
		// cached.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Running AsyncTasks inline makes the failed load end during setup, so the screen is
		// already finishing when setup returns; passing null restores the default executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the failed load ends before the screen resumes
		NearbyPlacesActivity uncached = nearby(42.147, 24.75, 0).get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertTrue(uncached.isFinishing());
		assertEquals(ErrorInternetActivity.class.getName(),
				shadowOf(uncached).getNextStartedActivity().getComponent().getClassName());

		AnalyticsFields.ActivityNames.payload = null; // a new process reads the key back from CACHE_TEMP
		NearbyPlacesActivity cached = nearby(42.6977, 23.3219, 0).get();
		// The Sofia answer comes back from the cache with distance 0.918, the value shown online
		// as 0.92 km, and no error screen is started.
		assertEquals(0.918, ((Place) loadedList(cached).getAdapter().getItem(0)).getDistance(), 1e-9);
		assertArrayEquals(key, AnalyticsFields.ActivityNames.payload);
		assertNull(shadowOf(cached).getNextStartedActivity());
		// the online and the cached load are reported; the offline attempt is no search that found 0
		assertEquals(2, FlurryAgent.events.stream().filter(e -> "NEARBY_PLACES".equals(e.id)).count());
	}

	@Test
	public void screensLeftOrRotatedWhileLoadingLoadAgain() throws Exception {
		// holdTasks keeps the background loads from running, so each screen can be paused or
		// recreated while its load is pending; runHeld then lets them run, and each screen must
		// still show its data.
		List<Runnable> held = holdTasks();
		ActivityController<NearbyPlacesActivity> paused = nearby(42.6977, 23.3219, 0);
		paused.pause().resume();
		NearbyPlacesActivity rotated = nearby(42.6977, 23.3219, 0).recreate().get();
		PoiDetailsActivity details = start(PoiDetailsActivity.class, new Intent().putExtra("poiId", 1L)).recreate().get();
		Activity weather = start(WeatherForecastActivity.class,
				new Intent().putExtra("latitude", 42.6958).putExtra("longitude", 23.33283)).recreate().get();
		runHeld(held);
		loadedList(paused.get());
		loadedList(rotated);
		await(() -> details.detailsLoaded);
		assertTrue(text(details.getWindow().getDecorView(), R.id.title).startsWith("КАТЕДРАЛА „СВЕТИ"));
		await(() -> text(weather.getWindow().getDecorView(), R.id.txtWeather5).length() > 0);
	}

	@Test
	public void aCacheWithTooManyFilesLosesTheOldestFirst() throws Exception {
		// Five one-byte files, dated one to five days old.
		File folder = new File(app.getCacheDir(), "full");
		folder.mkdirs();
		for (int day = 1; day <= 5; day++) {
			File file = new File(folder, day + ".cache");
			Files.write(file.toPath(), new byte[1]);
			file.setLastModified(System.currentTimeMillis() - day * DateUtils.DAY_IN_MILLIS);
		}
		// Lowering the static limit to 3 makes the five files too many; the finally block puts
		// back 1000 so later tests are not held to 3.
		ReflectionHelpers.setStaticField(CachePurger.class, "maxFileCount", 3);
		try {
			new EncryptedCache(app, folder, EncryptedCache.generateKey()); // asks CachePurger to trim the folder
			// Trimming runs in the background, so the test waits until three files remain.
			await(() -> folder.list().length == 3);
		} finally {
			ReflectionHelpers.setStaticField(CachePurger.class, "maxFileCount", 1000);
		}
		String[] kept = folder.list();
		Arrays.sort(kept);
		// The two oldest files, four and five days old, are removed, leaving the three newest.
		assertArrayEquals(new String[] { "1.cache", "2.cache", "3.cache" }, kept);
	}
}
