/*
 * Shows the list of place categories and opens a place search for the category the user taps. The
 * list sits in a ViewAnimator that switches between the list and a progress layout. On first
 * creation LoadCategoriesTask loads the data; after a configuration change, the previous
 * instance's list and displayed child come back through the retained RetainedListState. The
 * adapter wraps the categories list itself, so setCategories fills that list in place and notifies
 * the adapter, while showProgress and showList can be called from any thread.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.adapter.CategoryListAdapter;
import com.evnevo.travel.bulgaria.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends ExtendedActionBarActivity {
	
	private static final String TAG = CategoryListActivity.class.getSimpleName();
	
	private RetainedListState savedState;
	
	ArrayList<Category> categories = new ArrayList<Category>(50);
	
	private CategoryListAdapter adapter;
	
	ViewAnimator animator;
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = new Intent(CategoryListActivity.this, SearchPlacesActivity.class);
			// The position indexes categories directly, which holds because the adapter shows this
			// same list in the same order.
			intent.putExtra("CategoryId", categories.get(position).getId());
			intent.putExtra("CategoryName", categories.get(position).getName());
			intent.putExtra("SearchResultsTitle", categories.get(position).getName());
			startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_category_list);
		
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.show();
		ab.setTitle(R.string.action_title_categories);
		
		animator = (ViewAnimator)findViewById(R.id.viewAnimator);

		// The adapter keeps this list instance, so later updates must change its contents rather
		// than replace the field.
		categories = new ArrayList<Category>(50);
		adapter = new CategoryListAdapter(this, categories);
		
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
				
		// Non-null only when the activity is recreated after a configuration change, holding what
		// onRetainCustomNonConfigurationInstance returned.
		savedState = (RetainedListState)getLastCustomNonConfigurationInstance();
		if (savedState != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Category> oldList = (ArrayList<Category>) savedState.items;
			int oldDisplayedChild = savedState.displayedChild;
			animator.setDisplayedChild(oldDisplayedChild);
			// oldList is the previous instance's list, not the one created above, so the clear
			// inside setCategories does not empty it before the copy.
			setCategories(oldList);
		}else {
			// Start the first activation.
			animator.setDisplayedChild(animator.indexOfChild(findViewById(R.id.list)));
			new LoadCategoriesTask(this).execute();
		}
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (savedState == null) {
			savedState = new RetainedListState();
		}
		// The live list is retained by reference, not copied.
		savedState.items = categories;
		savedState.displayedChild = ((ViewAnimator)findViewById(R.id.viewAnimator)).getDisplayedChild();
		return savedState;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_category_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		
		}
		return super.onOptionsItemSelected(item);
	}

	protected final void setCategories(List<Category> newCategories) {
		categories.clear();
		categories.addAll(newCategories);
		adapter.notifyDataSetChanged();
	}
	
	protected final void showProgress() {
		// Posted to the UI thread so background tasks can call it; looking the child up by view
		// rather than by a fixed index keeps it right if the layout order changes.
		runOnUiThread(new Runnable(){
            public void run() {
    			View progress = findViewById(R.id.progressBarIndeterminateLayout);
    			int progressIndex = animator.indexOfChild(progress);
    			animator.setDisplayedChild(progressIndex);
            }
    	});
	}
	
	protected final void showList() {
		runOnUiThread(new Runnable(){
            public void run() {
    			View list = findViewById(R.id.list);
    			int listIndex = animator.indexOfChild(list);
    			animator.setDisplayedChild(listIndex);
            }
    	});
	}
	
}
