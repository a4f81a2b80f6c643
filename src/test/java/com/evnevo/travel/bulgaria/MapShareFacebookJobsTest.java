/*
 * Covers a place's map screen, Google Maps directions, sharing and Facebook publishing, all fed by
 * the stub server through PoiDetailsActivity for place 1, or 999 which never loads. The map helper
 * opens details, waits for them, picks the map menu item and builds MapActivity from the intent
 * that was started; later screens are built the same way from intents the previous step recorded.
 * Sharing goes through a link shortener reached through the http.proxyPort property.
 * closeShortener points that property at a closed port to force the shortener error. reset
 * restores the port and clears the static Facebook request and session state after each test.
 */
package com.evnevo.travel.bulgaria;

import static com.evnevo.travel.bulgaria.CategorySearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.evnevo.travel.bulgaria.dialog.ShareDialogFragment;
import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapShareFacebookJobsTest {
	/**
	 * Place 1's name as the stub serves it; the marker title and the share subject use its
	 * upper-case form.
	 */
	private static final String NAME = "Катедрала „Свети Александър Невски“";

	@BeforeClass
	public static void stub() {
		StubServer.start();
	}

	@After
	public void reset() {
		// Restores the proxy port closeShortener may have changed, so later tests reach the stub
		// shortener; Request.made and the active session are static and would otherwise leak into
		// the next test.
		System.setProperty("http.proxyPort", "8765");
		Request.made.clear();
		Session.setActiveSession(null);
	}
	private static PoiDetailsActivity details(long id) throws Exception {
		PoiDetailsActivity a = Robolectric.buildActivity(PoiDetailsActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), PoiDetailsActivity.class).putExtra("poiId", id)).setup().get();
		// Details load asynchronously, so this waits for detailsLoaded or for any toast, which is
		// how an unknown place such as 999 ends.
		await(() -> a.detailsLoaded || ShadowToast.shownToastCount() > 0);
		return a;
	}

	private static ActivityController<MapActivity> map() throws Exception {
		PoiDetailsActivity d = details(1);
		// clickMenuItem goes through the activity's own options item handling, so the map intent
		// is built by the details screen itself.
		shadowOf(d).clickMenuItem(R.id.action_map);
		return Robolectric.buildActivity(MapActivity.class, shadowOf(d).getNextStartedActivity()).setup();
	}

	private static Intent awaitStarted(android.app.Activity a) throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// array; polling without keeping it would lose it.
		await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the click handling posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoogleMap googleMap(MapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void closeShortener() throws Exception {
		// Port 0 lets the system choose a free port, and closing the socket at once leaves nothing
		// listening there, so shortener requests fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	@Test
	public void mapShowsThePlaceSwitchesTypesShowsNoticesAndKeepsTypeAndZoom() throws Exception {
		ActivityController<MapActivity> c = map();
		GoogleMap m = googleMap(c.get());
		assertEquals(1, m.markers.size());
		assertEquals(NAME.toUpperCase(), m.markers.get(0).title);
		assertEquals(42.6958, m.markers.get(0).position.latitude, 1e-9);
		assertEquals(23.33283, m.markers.get(0).position.longitude, 1e-9);
		// The place opens at zoom 13 with the normal map type and a single marker at its
		// coordinates.
		assertEquals(13f, m.getCameraPosition().zoom, 0f);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, m.getMapType());
		// Each pair is a menu item and the GoogleMap type constant it must select: satellite 2,
		// hybrid 4, normal 1, terrain 3. The loop ends on terrain, which the check after recreate
		// expects to be kept.
		int[][] items = { { R.id.action_map_satellite, 2 }, { R.id.action_map_hybrid, 4 },
				{ R.id.action_map_normal, 1 }, { R.id.action_map_terrain, 3 } };
		for (int[] item : items) {
			shadowOf(c.get()).clickMenuItem(item[0]);
			assertEquals(item[1], m.getMapType());
		}
		shadowOf(c.get()).clickMenuItem(R.id.action_google_maps_legal_notices);
		assertEquals(c.get().getString(R.string.google_maps_legal_notices),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Zoom moves to 9 before recreate so the later check can tell a kept zoom from the
		// starting 13; a marker count still at 1 shows none was added twice.
		m.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
				new com.google.android.gms.maps.model.CameraPosition(m.getCameraPosition().target, 9f, 0, 0)));
		m = googleMap(c.recreate().get());
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, m.getMapType());
		assertEquals(9f, m.getCameraPosition().zoom, 0f);
		assertEquals(1, m.markers.size());
	}

	@Test
	public void mapWaitsForDetailsAndNeedsTheNetwork() throws Exception {
		// Place 999 never loads, so the map item only shows the please-wait toast and starts
		// nothing.
		PoiDetailsActivity d = details(999);
		shadowOf(d).clickMenuItem(R.id.action_map);
		assertTrue(ShadowToast.showedCustomToast(d.getString(R.string.toast_please_wait), R.id.text));
		assertNull(shadowOf(d).getNextStartedActivity());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile or wifi network info the app sees no connection, so MapActivity must
		// finish and open ErrorInternetActivity even with only a latitude extra.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MapActivity a = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("latitude", 1d)).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(com.evnevo.travel.bulgaria.errors.ErrorInternetActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void directionsAskTheRouteModeThenOpenGoogleMaps() throws Exception {
		MapActivity m = map().get();
		shadowOf(m).clickMenuItem(R.id.action_directions);
		Intent location = shadowOf(m).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
		Intent target = location.getParcelableExtra("zz.android.mobilebulgaria.INTENT");
		assertEquals(GoogleDirectionsActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(42.6958, ((Location) target.getParcelableExtra("placeLocation")).getLatitude(), 1e-9);
		Location fix = new Location("gps");
		fix.setLatitude(42.5);
		fix.setLongitude(23.25);
		// 1 picks the route mode item at index 1 after a rotation; -1 presses the neutral button
		// on a screen that was not rotated.
		for (int which : new int[] { 1, -1 }) {
			ActivityController<GoogleDirectionsActivity> c = Robolectric.buildActivity(GoogleDirectionsActivity.class,
					new Intent(target).putExtra("zz.android.mobilebulgaria.LOCATION", fix)).setup();
			// The mode is chosen after a rotation: the locations must survive it.
			GoogleDirectionsActivity g = which < 0 ? c.get() : c.recreate().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(g.getString(R.string.dialog_title_route_mode), shadowOf(dialog).getTitle());
			if (which < 0) {
				click(dialog, AlertDialog.BUTTON_NEUTRAL);
				assertNull(shadowOf(g).getNextStartedActivity());
			} else {
				shadowOf(dialog).clickOnItem(which);
				Intent view = shadowOf(g).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				// saddr is the fix and daddr the place; the intent must also be pinned to the
				// Google Maps package.
				assertEquals("http://maps.google.com/maps?saddr=42.5,23.25&daddr=42.6958,23.33283&dirflg=b",
						view.getDataString());
				assertEquals("com.google.android.apps.maps", view.getComponent().getPackageName());
			}
			// Both picking a mode and cancelling close the screen.
			assertTrue(g.isFinishing());
		}
	}

	@Test
	public void mapShareSendsTheShortLinkOrShowsTheErrorThatClosesTheMap() throws Exception {
		MapActivity m = map().get();
		shadowOf(m).clickMenuItem(R.id.action_share);
		// Sharing waits on the shortener off the main thread, so the chooser is awaited rather
		// than read at once.
		Intent chooser = awaitStarted(m);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(NAME.toUpperCase(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the short link; opening it without following redirects shows the
		// stub's 301, whose Location is the long maps URL with the coordinates, the URL-encoded
		// name in parentheses, and zoom 14.
		HttpURLConnection c = (HttpURLConnection) new URL(send.getStringExtra(Intent.EXTRA_TEXT)).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(301, c.getResponseCode());
		String longUrl = c.getHeaderField("Location");
		assertTrue(longUrl, longUrl.startsWith("http://maps.google.com/maps?q=42.6958%2C23.33283+%28")
				&& longUrl.endsWith("%29&hl=en&z=14"));
		// With the shortener unreachable a second share must end in the error dialog, whose
		// neutral button finishes the map.
		closeShortener();
		shadowOf(m).clickMenuItem(R.id.action_share);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m.getString(R.string.dialog_tiny_url_error), shadowOf(error).getMessage());
		click(error, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(m.isFinishing());
	}

	/**
	 * Clicks share, idles so the dialog fragment is committed, and then finds it by its class's
	 * simple name used as the tag.
	 */
	private static AlertDialog share(PoiDetailsActivity d) {
		d.findViewById(R.id.share_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((ShareDialogFragment) d.getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getSimpleName())).getDialog();
	}

	private static void assertDetailsShown(PoiDetailsActivity d) {
		// The details view must be the animator's displayed child, so sharing did not leave a
		// loading or error view on screen.
		assertEquals(d.viewAnimator.indexOfChild(d.findViewById(R.id.poi_details)), d.viewAnimator.getDisplayedChild());
	}

	@Test
	public void shareSendsThePlaceBySmsMmsOrEmailOrShowsTheErrorOnTheDetails() throws Exception {
		PoiDetailsActivity d = details(1);
		// The expected text is the quoted name, two newlines and the find-on-Google-Maps string,
		// followed by a short link path of word characters.
		String text = java.util.regex.Pattern.quote(NAME + "\n\n" + d.getString(R.string.find_on_google_maps))
				+ "http://tiny\\.example/\\w+";
		// Items are 0 SMS, 1 MMS and 2 e-mail. SMS is sent as ACTION_SENDTO with the text in
		// sms_body, while the other two arrive wrapped in a chooser.
		for (int which = 0; which < 3; which++) {
			AlertDialog dialog = share(d);
			assertEquals("E-mail", shadowOf(dialog).getItems()[2].toString());
			shadowOf(dialog).clickOnItem(which);
			Intent sent = awaitStarted(d);
			assertDetailsShown(d);
			if (which == 0) {
				assertEquals(Intent.ACTION_SENDTO, sent.getAction());
				assertTrue(sent.getStringExtra("sms_body").matches(text));
				continue;
			}
			sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
			// MMS carries image/png with the text in sms_body, and e-mail message/rfc822 with it
			// in EXTRA_TEXT; both attach the place image.
			assertEquals(which == 1 ? "image/png" : "message/rfc822", sent.getType());
			assertTrue(sent.getStringExtra(which == 1 ? "sms_body" : Intent.EXTRA_TEXT).matches(text));
			// the receiving app gets the private image file through a content URI it may read
			Uri png = sent.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content", png.getScheme());
			assertTrue(png.getLastPathSegment().endsWith(".png") && d.getContentResolver().openInputStream(png).read() >= 0);
			assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		}
		AlertDialog dialog = share(d);
		// The negative button only closes the share dialog and starts nothing.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
		closeShortener();
		shadowOf(share(d)).clickOnItem(0);
		// String.valueOf turns the dialog's CharSequence message into a String so it can be
		// compared with equals.
		await(() -> d.getString(R.string.dialog_tiny_url_error).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertDetailsShown(d);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		// On the details screen the error dialog's neutral button only closes the dialog; unlike
		// the map, the details stay open.
		assertFalse(dialog.isShowing() || d.isFinishing());
	}

	@Test
	public void likePublishesThePhotoWithTheNameAndRemovesTheFragment() throws Exception {
		PoiDetailsActivity d = details(1);
		d.findViewById(R.id.like_button).performClick();
		// Both ends of the like flow happen asynchronously, a Graph request being made and the
		// Facebook fragment being removed, so they are awaited together.
		await(() -> !Request.made.isEmpty() && d.getSupportFragmentManager().findFragmentByTag("FACEBOOK_FRAGMENT") == null);
		assertTrue(Session.getActiveSession().isOpened() && Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertEquals(1, Request.made.size());
		Request post = Request.made.get(0);
		assertEquals("me/photos", post.graphPath);
		assertEquals(NAME, post.getParameters().getString("message"));
		// The picture sent is compared with the details bitmap by width.
		assertEquals(d.bitmap.getWidth(), ((Bitmap) post.getParameters().getParcelable("picture")).getWidth());
		assertEquals(d.getString(R.string.facebook_publish_success), ShadowToast.getTextOfLatestToast());
	}
}
