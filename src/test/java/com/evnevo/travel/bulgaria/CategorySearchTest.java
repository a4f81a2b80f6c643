/*
 * Robolectric tests that drive the category list, the search by category and the search by name
 * against a stub server started once for the class. The screens' background tasks run on a real
 * executor and post their results to the main looper, so await idles that looper until a condition
 * holds. holdTasks and runHeld instead queue those tasks and run them later on the test thread.
 * Before each test the recorded analytics events are cleared, and savedQueries reads the
 * recent-search provider to show which queries were kept.
 */
package com.evnevo.travel.bulgaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.providers.QuickSearchBoxSuggestionProvider;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Categories, search by category and search by name against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startStub() {
		// Started once for the class, before any screen fetches; the counts and ids asserted below
		// come from its fixed data.
		StubServer.start();
	}

	@Before
	public void clearAnalytics() {
		// Without this, events left by an earlier test would be seen first by
		// aBlankQuerySearchesNothingByName.
		FlurryAgent.events.clear();
	}

	/** Idles the main looper until the condition holds: the tasks run on a real executor. */
	static void await(final BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for at most 30 seconds; each pass fails once the deadline is past and
		// otherwise runs what the tasks posted to the main looper, so the condition is checked
		// again after their results land.
		for (final long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Keeps the tasks that screens start waiting, so a screen can be left or rotated while one loads. */
	static List<Runnable> holdTasks() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// With this executor, execute only adds the task to the list; nothing runs until runHeld.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held tasks on this thread; later tasks run as usual again. */
	static void runHeld(final List<Runnable> held) {
		// Resetting before running lets any task that a held one starts go to the usual executor
		// instead of being queued in the list.
		ShadowPausedAsyncTask.overrideExecutor(null);
		new ArrayList<Runnable>(held).forEach(Runnable::run);
	}

	private static String text(final View row, final int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> savedQueries() {
		final List<String> queries = new ArrayList<String>();
		// The provider keeps queries only, so the query column of each suggestion row is a saved
		// query.
		final Cursor c = app.getContentResolver().query(
				Uri.parse("content://" + QuickSearchBoxSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
		while (c.moveToNext()) {
			queries.add(c.getString(c.getColumnIndex("query")));
		}
		c.close();
		return queries;
	}

	@Test
	public void categoriesListParentsAndATapSearchesThatCategory() throws Exception {
		final CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.list);
		await(() -> list.getCount() > 0);
		// The stub gives three parent categories; row 1 shows its name in capitals while the
		// extras below carry it as "Природа".
		assertEquals(3, list.getCount());
		assertEquals("ПРИРОДА", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Once the data is in, the list must be the animator's visible child.
		assertEquals(list, ((ViewAnimator) activity.findViewById(R.id.viewAnimator)).getCurrentView());

		// Tapping row 1 starts the search for category id 2, with the name as both category name
		// and results title.
		shadowOf(list).performItemClick(1);
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPlacesActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("CategoryId", 0));
		assertEquals("Природа", started.getStringExtra("CategoryName"));
		assertEquals("Природа", started.getStringExtra("SearchResultsTitle"));
	}

	@Test
	public void categorySearchListsItsPlacesAndATapOpensDetails() throws Exception {
		final SearchPlacesActivity activity = Robolectric.buildActivity(SearchPlacesActivity.class,
				new Intent(app, SearchPlacesActivity.class).putExtra("CategoryId", Integer.valueOf(2))
						.putExtra("CategoryName", "Природа").putExtra("SearchResultsTitle", "Природа")).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		await(() -> list.getCount() > 0);
		// Category 2 holds no place itself: its four are in its children 21, 22 and 23.
		assertEquals(4, list.getCount());
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("ЦАР-СИМЕОНОВА ГРАДИНА", text(row, R.id.firstLine));
		assertEquals("бул. „Христо Ботев“", text(row, R.id.secondLine));
		// The title is the SearchResultsTitle extra passed in.
		assertEquals("Природа", activity.getSupportActionBar().getTitle());

		shadowOf(list).performItemClick(0);
		final Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(PoiDetailsActivity.class.getName(), details.getComponent().getClassName());
		// getLongExtra returns its default 0 unless poiId was put as a long, so this also checks
		// the extra's type.
		assertEquals(5L, details.getLongExtra("poiId", 0));
		assertEquals("Цар-Симеонова градина", details.getStringExtra("poiName"));
	}

	@Test
	public void rotatingWhileTheSearchLoadsShowsItsResults() throws Exception {
		// Held before setup, so the search that setup starts is still pending when recreate
		// replaces the activity.
		final List<Runnable> held = holdTasks();
		final SearchPlacesActivity activity = Robolectric.buildActivity(SearchPlacesActivity.class,
				new Intent(app, SearchPlacesActivity.class).putExtra("CategoryId", Integer.valueOf(2))).setup().recreate().get();
		// Running the task only after recreate checks that its result reaches the new activity,
		// the one get returns.
		runHeld(held);
		final ListView list = (ListView) activity.findViewById(R.id.list);
		await(() -> list.getCount() > 0);
		assertEquals(4, list.getCount());
	}

	@Test
	public void quickSearchBoxAndACyrillicNameSearchFindTheTransliteratedPlace() throws Exception {
		final QuickSearchBox box = Robolectric.setupActivity(QuickSearchBox.class);
		// The framework keeps its search dialog in a private field; reading it shows
		// QuickSearchBox opened the search.
		final Dialog search = ReflectionHelpers.getField(box.getSystemService(Context.SEARCH_SERVICE), "mSearchDialog");
		assertNotNull("framework search not started", search);
		search.show();
		search.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the search dialog and idling the looper must leave the box finishing.
		assertTrue(box.isFinishing());

		// Starts the name search the way the search dialog does, with ACTION_SEARCH and the query
		// extra.
		final SearchPlacesActivity activity = Robolectric.buildActivity(SearchPlacesActivity.class,
				new Intent(Intent.ACTION_SEARCH).setClass(app, SearchPlacesActivity.class)
						.putExtra(SearchManager.QUERY, "Царевец")).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		await(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		// The Cyrillic query finds exactly one place, id 6.
		assertEquals(6L, list.getItemIdAtPosition(0));
		// Polled like the list, since the save need not be done when the results show.
		await(() -> savedQueries().contains("Царевец"));
	}

	@Test
	public void aBlankQuerySearchesNothingByName() throws Exception {
		Robolectric.buildActivity(SearchPlacesActivity.class, new Intent(Intent.ACTION_SEARCH)
				.setClass(app, SearchPlacesActivity.class).putExtra(SearchManager.QUERY, "  ")).setup();
		// The query extra falls through to the category search; the tasks run one after another,
		// so a name search started before it would have logged its event by then.
		await(() -> !FlurryAgent.events.isEmpty());
		// The first event carries categoryId "0", as no CategoryId extra was given.
		assertEquals("0", FlurryAgent.events.get(0).parameters.get("categoryId"));
		// No event may carry a searchTerm and no query may be saved, so the blank text reached
		// neither the name search nor the provider.
		for (final FlurryAgent.Event event : FlurryAgent.events) {
			assertFalse(event.parameters.containsKey("searchTerm"));
		}
		assertTrue(savedQueries().isEmpty());
	}
}
