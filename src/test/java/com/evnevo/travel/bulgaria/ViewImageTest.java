/*
 * Robolectric tests of ViewImageActivity, opened either by tapping a thumbnail through the
 * PhotoGalleryTest helpers or directly from an intent carrying an ImageItem built by photo().
 * view() waits until the title is filled or a toast appears, which are the two ways a load ends.
 * assertShown checks the title, the owner line and the shown width. The tests cover display with a
 * scheduled cache alarm and offline reuse, a refused download, a small size request shown at
 * medium size, and recreation while the load is still held back.
 */
package com.evnevo.travel.bulgaria;

import static com.evnevo.travel.bulgaria.CategorySearchTest.await;
import static com.evnevo.travel.bulgaria.CategorySearchTest.holdTasks;
import static com.evnevo.travel.bulgaria.CategorySearchTest.runHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.model.ImageItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

	@BeforeClass
	public static void stub() {
		StubServer.start();
	}

	private static ViewImageActivity view(final Intent intent) throws InterruptedException {
		final ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
		// The title text marks a successful load and a toast marks a failed one; either ends the
		// wait.
		await(() -> ((TextView) viewer.findViewById(R.id.title)).length() > 0 || ShadowToast.getLatestToast() != null);
		return viewer;
	}

	private static void assertShown(final ViewImageActivity viewer) {
		assertEquals("Катедралата при залез", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		assertEquals("Photo by Иван Петров", ((TextView) viewer.findViewById(R.id.owner)).getText().toString());
		// the medium photo (500 x 375) less the 10 pixels the screen trims
		assertEquals(490, ((ImageView) viewer.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void tappingAPhotoShowsItAndTheCacheShowsItAgainOffline() throws Exception {
		final GalleryListActivity gallery = PhotoGalleryTest.gallery(PhotoGalleryTest.details(1, true)).get();
		final GridView grid = PhotoGalleryTest.grid(gallery);
		await(() -> grid.getChildCount() == 4);
		// The tap passes the first row, its position and its id, as a real tap would; the intent
		// that results is kept so it can be reused offline.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		final Intent tap = shadowOf(gallery).getNextStartedActivity();
		assertShown(view(tap));
		final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// At least one scheduled alarm must fire seven days from now, within an hour either way.
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(
				a -> Math.abs(a.triggerAtTime - SystemClock.elapsedRealtime() - 7 * DateUtils.DAY_IN_MILLIS) < DateUtils.HOUR_IN_MILLIS));

		PhotoGalleryTest.offline();
		// The same intent opened offline must still show the photo from the cache, and the null
		// started activity confirms that no error screen was opened.
		final ViewImageActivity again = view(tap);
		assertShown(again);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadShowsTheLoadingError() throws Exception {
		final int closed;
		// Binding port 0 and closing the socket right away yields a loopback port with no
		// listener, so the download's connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		final ImageItem item = new ImageItem();
		// Only the trailing port of stub.address is replaced; the host stays the same.
		item.setFileUrl(System.getProperty("stub.address").replaceFirst(":\\d+$", ":" + closed) + "/photos/small/1001.jpg");
		final ViewImageActivity viewer = view(new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("imageItem", item));
		assertEquals(viewer.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());
		// On failure the toast shows error_loading_image and the title stays empty.
		assertEquals(0, ((TextView) viewer.findViewById(R.id.title)).length());
	}

	private static Intent photo(final String size) {
		final ImageItem item = new ImageItem();
		item.setTitle("Катедралата при залез");
		item.setOwnerName("Иван Петров");
		item.setFileUrl(System.getProperty("stub.address") + "/photos/" + size + "/1001.jpg");
		return new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("imageItem", item);
	}

	@Test
	public void aMiniSquarePhotoIsShownInTheMediumSize() throws Exception {
		// Even a mini_square request ends with the 490-pixel-wide image, so the viewer loads the
		// medium size.
		assertShown(view(photo("mini_square")));
	}

	@Test
	public void rotatingWhileThePhotoLoadsStillShowsIt() throws Exception {
		// The held tasks run only after recreate(), so the load completes once the first instance
		// is gone, and the assertions check that the new instance shows the photo.
		final List<Runnable> held = holdTasks();
		final ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, photo("small")).setup().recreate().get();
		runHeld(held);
		await(() -> ((TextView) viewer.findViewById(R.id.title)).length() > 0);
		assertShown(viewer);
	}
}
