package com.evnevo.travel.bulgaria;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;

/**
 * This activity simply brings up the Quick Search Box which immediately assumes
 * this activity as its parent. When the user finishes searching, this activity
 * will finish as last so that onCreate() will be called again next time.
 */
public class QuickSearchBox extends ExtendedActionBarActivity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_search_box);
		onSearchRequested();
		
	}

	@Override
	public boolean onSearchRequested() {
		
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		manager.setOnDismissListener(new SearchManager.OnDismissListener() {
			@Override
			public void onDismiss() {
				finish();
			}
			
		});
	    startSearch(null, true, null, false);
		return true;
	}

}
