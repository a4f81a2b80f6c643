/*
 * Shows place search results in a list, with a ViewAnimator switching between a progress view and
 * the list. Every intent, first or new, goes through onNewIntent. It builds a fresh adapter over a
 * fresh results list, then either restores retained results or starts a background search. The
 * search is by text for an ACTION_SEARCH intent with a non-blank query, and otherwise by the
 * CategoryId extra. Apart from onNewIntent, which replaces list and adapter together, the results
 * list is changed only in place, and it is passed to the next instance across configuration
 * changes. Tapping a row opens PoiDetailsActivity for that place.
 */
package com.evnevo.travel.bulgaria;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.adapter.SearchListAdapter;
import com.evnevo.travel.bulgaria.model.Place;
import com.evnevo.travel.bulgaria.providers.QuickSearchBoxSuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import zz.android.lib.utils.Transliterator;

public class SearchPlacesActivity extends ExtendedActionBarActivity {

	private static final String TAG = SearchPlacesActivity.class.getSimpleName();

	ArrayList results;
	private SearchListAdapter adapter;

	ViewAnimator animator;

	/**
	 * Name of the selected category.
	 */
	String categoryName;

	/**
	 * List item click listener.
	 */
	private final OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id supplied by the list goes out as poiId, and the name comes from results at
			// the same position.
			Intent intent = new Intent(SearchPlacesActivity.this, PoiDetailsActivity.class);
			intent.putExtra("poiId", id);
			intent.putExtra("poiName", ((Place) results.get(position)).getName());
			startActivity(intent);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		// Sending the launch intent through onNewIntent gives the first launch and any later
		// search intent one shared setup path.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		animator = (ViewAnimator) findViewById(R.id.viewAnimator);

		// A new list and adapter for each intent drop the rows of any earlier search before the
		// new one loads.
		results = new ArrayList();
		adapter = new SearchListAdapter(this, results);
		final ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("SearchResultsTitle");
			if (title != null)
				getSupportActionBar().setTitle(title);
			categoryName = extras.getString("CategoryName");
		}
		showList();
		// After a configuration change a retained non-empty list is reused and no task is started;
		// an empty one (the search was still loading) searches again.
		final ListHolder holder = (ListHolder) getLastCustomNonConfigurationInstance();
		if (holder != null && !holder.items.isEmpty()) {
			// Restore adapter contents from last configuration.
			results.clear();
			results.addAll(holder.items);
			adapter.notifyDataSetChanged();
			// in this case we have no need to execute new task
		} else {
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				// process search query here
				final Intent searchIntent = getIntent();
				String query = searchIntent.getStringExtra(SearchManager.QUERY);
				// A null, empty or whitespace-only query starts no text search. It falls through
				// to the category search below, which runs when extras exist.
				if (query != null && query.trim().length() > 0) {
					// The task receives the transliterated query, while the recent-suggestions
					// history below stores the text as typed.
					new SearchByNameTask(this).execute(new String[] { Transliterator.transliterate(query) });
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
							QuickSearchBoxSuggestionProvider.AUTHORITY, QuickSearchBoxSuggestionProvider.MODE);
					suggestions.saveRecentQuery(query, null);
					return;
				}
			}
			// If no data was restored you have to re-fetch the data from
			// your AsyncTasks
			if (extras != null) {
				// Without a CategoryId extra, the category search runs with 0.
				int categoryId = extras.getInt("CategoryId", 0);
				new SearchByCategoryTask(this).execute(new Integer[] { categoryId });
			}
		}
	}

	/**
	 * On retain custom instance state.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		ListHolder holder = new ListHolder();
		// The live results list itself is handed over, so the next instance gets exactly what it
		// held at this moment.
		holder.items = results;

		return holder;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_search_places_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Update items.
	 **/
	public final void updateResults(final List newResults) {
		// The list is cleared and refilled in place because the adapter holds this same list
		// object. Assigning a new list to results would leave the adapter showing the old rows.
		results.clear();
		results.addAll(newResults);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Show the progress animation.
	 */
	protected final void showProgress() {
		// Posting to the UI thread lets a background task call this. The animator then shows
		// whichever child is the progress layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.progressBarIndeterminateLayout);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}

	/**
	 * Show the list.
	 */
	protected final void showList() {
		// Same child lookup as showProgress, but for the list view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.list);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}

}
