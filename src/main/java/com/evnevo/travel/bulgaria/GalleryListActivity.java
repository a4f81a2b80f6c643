/*
 * Shows a grid of photos found in a latitude/longitude box around a named place, and opens the
 * full image when one is tapped. The box and the place name come from the launching intent's
 * extras. After a configuration change they come instead from the PhotoSearchRequest the previous
 * instance retained, along with its loaded items. Whenever the activity resumes with no items,
 * PhotoSearchTask searches the box, and pausing cancels that task, so a search that was cut short
 * starts again on the next resume.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.adapter.GalleryAdapter;
import com.evnevo.travel.bulgaria.model.ImageItem;

import java.util.ArrayList;

public class GalleryListActivity extends ExtendedActionBarActivity {
	
	private static final String TAG = GalleryListActivity.class.getSimpleName();
	
	private PhotoSearchTask loadTask;
	private PhotoSearchRequest savedState;
	
	private double minLon, minLat, maxLon, maxLat;
	private String poiName;
	
	ArrayList items;
	GalleryAdapter gridAdapter;
	
	View progressView;
	
	Handler handler;
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
	        // The raw list is cast per entry; the grid adapter wraps this same list, so the tapped
	        // position maps straight to it.
	        ImageItem item = (ImageItem) items.get(position);
	        Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
	        intent.putExtra("imageItem", item);
	        startActivity(intent);
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_list);
		
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.show();
		ab.setTitle(R.string.action_title_gallery);

		handler = new Handler();
		progressView = findViewById(R.id.progressBarIndeterminateLayout);
		progressView.setVisibility(View.GONE);
		items = new ArrayList();
		gridAdapter = new GalleryAdapter(this.getApplicationContext(), items);
		
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(onItemClickListener);
		
		savedState = (PhotoSearchRequest)getLastCustomNonConfigurationInstance();
		if (savedState != null) {
			// Restore the last search parameters.
			minLat = savedState.minLatitude;
			minLon = savedState.minLongitude;
			maxLat = savedState.maxLatitude;
			maxLon = savedState.maxLongitude;
			poiName = savedState.title;
			// Filled in place because the grid adapter already holds this list instance.
			items.clear();
			items.addAll(savedState.items);
		} else {
			// Start from scratch - parse the incoming intent to get the query parameters.
			Bundle extras = getIntent().getExtras();
			if (extras == null)
				startErrorActivity("Programming error: no parameters given to intent.");
			else {
				// A missing extra reads as 0.0, so with no coordinates at all the box collapses to
				// the single point 0,0.
				minLon = extras.getDouble("minLon");
				minLat = extras.getDouble("minLat");
				maxLon = extras.getDouble("maxLon");
				maxLat = extras.getDouble("maxLat");
				poiName = extras.getString("poiName");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TextView footer = (TextView)findViewById(R.id.footer);
		footer.setText(String.format(getString(R.string.images_around_area), poiName));
		
		// Restored results skip the search; an empty result, though, makes every resume search
		// again.
		if (items.size() == 0) {
			loadTask = new PhotoSearchTask(this);
			// Coordinates go to the task in the order minLat, minLon, maxLat, maxLon, which
			// differs from the order the extras are read in.
			loadTask.execute(minLat, minLon, maxLat, maxLon);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// cancel(true) may interrupt the running search; onResume starts a new one if nothing was
		// loaded.
		if (loadTask != null) loadTask.cancel(true);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (savedState == null)
			savedState = new PhotoSearchRequest();
		
		// The live list is handed over by reference, so the next instance's restore copies every
		// item loaded so far.
		savedState.items = items;
		savedState.title = poiName;
		savedState.minLatitude = minLat;
		savedState.minLongitude = minLon;
		savedState.maxLatitude = maxLat;
		savedState.maxLongitude = maxLon;
		return savedState;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_gallery_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		
		}
		return super.onOptionsItemSelected(item);
	}
}
