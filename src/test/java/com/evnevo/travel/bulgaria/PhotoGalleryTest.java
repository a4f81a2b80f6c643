/*
 * Robolectric tests of the photo gallery reached from the place-details screen's Gallery menu
 * item. The helpers chain together: details() opens PoiDetailsActivity for a place id and waits
 * until its load settles, gallery() taps the menu item and builds a GalleryListActivity from the
 * intent that tap started, and grid() fetches that activity's grid. StubServer starts once per
 * class, and FlurryAgent.events is emptied before each test so that searches() counts only GALLERY
 * events from the current test. The tests cover the search box and thumbnails, details not yet
 * loaded, an empty result searched again on resume, no network, and a page that cannot be parsed.
 */
package com.evnevo.travel.bulgaria;

import static com.evnevo.travel.bulgaria.CategorySearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.errors.ErrorActivity;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ImageItem;
import com.flurry.android.FlurryAgent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

	@BeforeClass
	public static void stub() {
		StubServer.start();
	}

	@Before
	public void clear() {
		// Without this, events logged by earlier tests would inflate the searches() count.
		FlurryAgent.events.clear();
	}
	private static long searches() {
		// Counts events whose id is GALLERY, over a copy of the shared list; the tests expect one
		// such event per gallery search.
		return new ArrayList<FlurryAgent.Event>(FlurryAgent.events).stream().filter(e -> "GALLERY".equals(e.id)).count();
	}

	static void offline() {
		// Only the mobile network is marked disconnected in the shadow ConnectivityManager, so
		// only connectivity checks made after this call see the device as offline.
		final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	static PoiDetailsActivity details(final long poiId, final boolean loaded) throws InterruptedException {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetailsActivity.class).putExtra("poiId", poiId);
		final PoiDetailsActivity details = Robolectric.buildActivity(PoiDetailsActivity.class, intent).setup().get();
		// Waits until detailsLoaded matches the expected flag and the progress layout is gone;
		// passing false lets a test wait on a place whose details never load, such as id 999.
		await(() -> details.detailsLoaded == loaded && details.findViewById(R.id.progressBarIndeterminateLayout).getVisibility() == View.GONE);
		return details;
	}

	/** Taps the details menu item Gallery and starts the screen it asks for. */
	static ActivityController<GalleryListActivity> gallery(final PoiDetailsActivity details) {
		// getNextStartedActivity consumes the started intent; it would be null if the tap started
		// nothing, which galleryWaitsForTheDetails checks without this helper.
		shadowOf(details).clickMenuItem(R.id.action_gallery);
		return Robolectric.buildActivity(GalleryListActivity.class, shadowOf(details).getNextStartedActivity()).setup();
	}

	static GridView grid(final GalleryListActivity gallery) {
		return (GridView) gallery.findViewById(R.id.grid);
	}

	@Test
	public void galleryMenuShowsThePhotosAroundThePlaceWithTheirThumbnails() throws Exception {
		final GalleryListActivity gallery = gallery(details(1, true)).get();
		final Intent box = gallery.getIntent();
		final float[] km = new float[1];
		// distanceBetween writes metres into km[0]; each corner of the search box must lie 1000 m
		// from the place's coordinates, within 5 m.
		Location.distanceBetween(42.6958, 23.33283, box.getDoubleExtra("minLat", 0), box.getDoubleExtra("minLon", 0), km);
		assertEquals(1000, km[0], 5);
		Location.distanceBetween(42.6958, 23.33283, box.getDoubleExtra("maxLat", 0), box.getDoubleExtra("maxLon", 0), km);
		assertEquals(1000, km[0], 5);
		assertEquals("Photos around Катедрала „Свети Александър Невски“", ((TextView) gallery.findViewById(R.id.footer)).getText().toString());

		final GridView grid = grid(gallery);
		// The answer holds four photos; waiting for the hidden progress view as well ensures
		// loading has finished before any item is read.
		await(() -> grid.getChildCount() == 4 && gallery.progressView.getVisibility() == View.GONE);
		assertEquals("Катедралата при залез", ((ImageItem) grid.getItemAtPosition(0)).getTitle());
		assertEquals("Untitled", ((ImageItem) grid.getItemAtPosition(3)).getTitle());
		for (int i = 0; i < 4; i++) {
			final View row = grid.getChildAt(i);
			// Each row loads its thumbnail separately and hides its own progress view once the
			// image is set, so each drawable is read only after that.
			await(() -> row.findViewById(R.id.progress).getVisibility() == View.GONE);
			final Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap();
			assertEquals(160, thumbnail.getWidth());
			assertEquals(104, thumbnail.getHeight());
		}
	}

	@Test
	public void galleryWaitsForTheDetails() throws Exception {
		final PoiDetailsActivity details = details(999, false);
		shadowOf(details).clickMenuItem(R.id.action_gallery);
		// While the details are not loaded, the menu tap starts no activity and shows the
		// please-wait toast instead.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(details.getString(R.string.toast_please_wait), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void anEmptyBoxLeavesAnEmptyGridSearchedAgainOnResume() throws Exception {
		final ActivityController<GalleryListActivity> controller = gallery(details(10, true));
		final GalleryListActivity gallery = controller.get();
		await(() -> searches() == 1 && gallery.progressView.getVisibility() == View.GONE);
		// Pausing and resuming runs the search again, raising the count from 1 to 2, while the
		// grid still holds no items.
		controller.pause().resume();
		await(() -> searches() == 2 && gallery.progressView.getVisibility() == View.GONE);
		assertEquals(0, grid(gallery).getCount());
	}

	@Test
	public void offlineGalleryShowsTheInternetError() throws Exception {
		final PoiDetailsActivity details = details(1, true);
		// Going offline after the details load but before the gallery opens makes the gallery's
		// own connectivity check fail, so it starts ErrorInternetActivity and finishes itself.
		offline();
		final GalleryListActivity gallery = gallery(details).get();
		assertEquals(ErrorInternetActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}

	/** A server that answers every request with a sign-in page, as a captive portal does. */
	@Test
	public void anUnparsableAnswerShowsTheErrorScreen() throws Exception {
		final PoiDetailsActivity details = details(1, true);
		// Port 0 lets the system choose a free loopback port.
		final HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		portal.createContext("/", ex -> {
			final byte[] page = "<html><body>Sign in to use the network</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		// The previous proxy port is saved so that the finally block can restore it after the
		// test.
		final String proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		try {
			final GalleryListActivity gallery = gallery(details).get();
			// The error screen starts only after the request returns, so the test polls with peek,
			// which leaves the intent in place, and then takes it.
			await(() -> shadowOf(gallery).peekNextStartedActivity() != null);
			final Intent error = shadowOf(gallery).getNextStartedActivity();
			assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
			// The message extra carries the unparsable-response text from the app's resources.
			assertEquals(gallery.getString(R.string.error_image_manager_unparsable_response), error.getStringExtra("message"));
			assertTrue(gallery.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
			// stop(0) shuts the server down without waiting for open exchanges to finish.
			portal.stop(0);
		}
	}
}
