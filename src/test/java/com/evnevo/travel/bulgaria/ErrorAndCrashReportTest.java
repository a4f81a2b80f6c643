/*
 * Robolectric tests of what the screens do when data cannot be had: no network with nothing
 * cached, cached answers that fail to parse, and the silent crash reports MyApplication sends. A
 * stub server is started once for the class. Before each test ACRA's sender is replaced so that
 * reports land in a list the tests poll with CategorySearchTest.await. The cache helper writes
 * entries into the app's encrypted cache directly, so the screens read those entries instead of
 * asking the network.
 */
package com.evnevo.travel.bulgaria;

import static com.evnevo.travel.bulgaria.CategorySearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.errors.ErrorActivity;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import zz.android.cache.EncryptedCache;
import zz.android.lib.utils.HttpUtils;

/** Error screens and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class ErrorAndCrashReportTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The reports ACRA hands on; recorded here instead of being sent to the report server. */
	private final List<CrashReportData> reports = new CopyOnWriteArrayList<CrashReportData>();

	@BeforeClass
	public static void startStub() {
		StubServer.start();
	}

	@Before
	public void recordReports() {
		// Each test instance has its own list, so reports from earlier tests are never seen; the
		// list is copy-on-write because the sender may add to it from another thread while await
		// reads it.
		ACRA.getErrorReporter().setReportSender(reports::add);
	}

	/** Stores the stub's real answer to the path in the app's cache under the entry name. */
	private void cache(final String name, final String path) throws Exception {
		// The key the entries are encrypted with is the app's static field; when nothing has set
		// it yet a new one is made there, so the app reads the entry with the same key.
		if (AnalyticsFields.ActivityNames.payload == null) {
			AnalyticsFields.ActivityNames.payload = EncryptedCache.generateKey();
		}
		// The entry goes to MobileBulgaria/Cache on external storage and is kept for one day, well
		// past the length of a test.
		new EncryptedCache(app, new File(Environment.getExternalStorageDirectory(), "MobileBulgaria/Cache"),
				AnalyticsFields.ActivityNames.payload).put(name,
						HttpUtils.fetchText(app.getString(R.string.api_base_url) + path, "UTF-8"), DateUtils.DAY_IN_MILLIS);
	}

	@Test
	public void noNetworkAndNothingCachedOpensTheInternetErrorAndFinishes() throws Exception {
		final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are reported disconnected, so no connection is seen.
		for (final int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		final CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
		// The activity finishes after starting the error screen; waiting on that covers the
		// background work.
		await(activity::isFinishing);
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ErrorInternetActivity.class.getName(), started.getComponent().getClassName());
		// The started intent is given to a new ErrorInternetActivity to read the message it shows.
		final ErrorActivity screen = Robolectric.buildActivity(ErrorInternetActivity.class, started).setup().get();
		assertEquals(app.getString(R.string.dialog_no_internet),
				((TextView) screen.findViewById(R.id.tvErrorMessage)).getText().toString());
	}

	@Test
	public void unparsableAnswersShowTheNoParsableDataMessage() throws Exception {
		// The stub's data always parses, so its real answers to other requests stand in the cache
		// for these: the category search has no CategoryList, the category tree no PoiList.
		cache("api/1", "places/category?id=2");
		cache("api/3/2", "categories");
		final String message = app.getString(R.string.error_no_parsable_data);

		// The category tree fails to parse, opens ErrorActivity and finishes.
		final CategoryListActivity categories = Robolectric.setupActivity(CategoryListActivity.class);
		await(categories::isFinishing);
		final Intent started = shadowOf(categories).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), started.getComponent().getClassName());
		final ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, started).setup().get();
		assertEquals(message, ((TextView) screen.findViewById(R.id.tvErrorMessage)).getText().toString());

		// The category search shows the same message as a toast instead, read from the toast's
		// custom view.
		Robolectric.buildActivity(SearchPlacesActivity.class,
				new Intent(app, SearchPlacesActivity.class).putExtra("CategoryId", Integer.valueOf(2))).setup();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(message, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void acraIsInitialisedAndLogExceptionReportsSilently() throws Exception {
		// Checks that the configuration set up at application start sends reports silently.
		assertEquals("https://reports.example/ws/errors/", ACRA.getConfig().formUri());
		assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().mode());
		// The report is matched by the exception message and the IS_SILENT field, and polled since
		// the sender may run after logException returns.
		MyApplication.logException(new IllegalStateException("handled in a task"));
		await(() -> reports.stream().anyMatch(r -> r.getProperty(ReportField.STACK_TRACE).contains("handled in a task")
				&& "true".equals(r.getProperty(ReportField.IS_SILENT))));
	}
}
