/*
 * Loads the category tree off the UI thread for CategoryListActivity. onPreExecute pins the
 * activity's orientation, doInBackground runs loadCategories, and onPostExecute releases it and
 * shows either the list or an error screen. loadCategories asks ApiClient for the categories: when
 * hasCached(1) is false it first requires the network and shows progress. It then turns the JSON
 * into Category objects with at most one level of sub categories. Any load or parse failure yields
 * null rather than a partial list.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.os.AsyncTask;

import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ApiClient;
import com.evnevo.travel.bulgaria.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoadCategoriesTask extends AsyncTask {

	final CategoryListActivity activity;

	LoadCategoriesTask(CategoryListActivity activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... ignored) {
		return loadCategories();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// null means loading or parsing failed, and an empty list means no categories came back;
		// each case gets its own error message.
		List categories = (List) result;
		activity.unlockOrientation();
		if (categories == null) {
			activity.startErrorActivity(activity.getString(R.string.error_no_parsable_data));

		} else if (categories.size() == 0) {
			activity.startErrorActivity(activity.getString(R.string.no_results));
		}
		else {
			activity.setCategories(categories);
			activity.showList();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.applyCurrentOrientation();
	}

	private List loadCategories() {
		List categories = new ArrayList();
		try {
			JSONObject jsonCategories;
			final ApiClient apiClient = new ApiClient(activity.getApplicationContext());

			// When hasCached(1) is true, the load goes ahead without a network check and without
			// showing progress.
			if (apiClient.hasCached(1)) {
				jsonCategories = apiClient.loadCategories();
				if (isCancelled()) {
					return null;
				}
			}
			else {
				if (!activity.isNetworkAvailable()) {
					Intent intent = new Intent(activity, ErrorInternetActivity.class);
					activity.startActivity(intent);
					activity.finish();
					// The task cancels itself, so AsyncTask skips onPostExecute, and the
					// ErrorInternetActivity launched above is the only result the user sees.
					this.cancel(true);
					return null;
				}
				
				activity.showProgress();
				jsonCategories = apiClient.loadCategories();
				if (isCancelled()) {
					return null;
				}
			}

			// Id and Name are required on every top-level entry. If either is missing, the
			// JSONException reaches the outer catch and the whole load returns null.
			JSONArray items = jsonCategories.getJSONArray("CategoryList");
			int count = items.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = items.getJSONObject(i);
				final Category category = new Category();
				category.setId(item.getInt("Id"));
				category.setName(item.getString("Name"));
				try {
					// A missing ParentId becomes 0.
					category.setParentId(item.getInt("ParentId"));
				}
				catch (JSONException e) {
					category.setParentId(0);
				}
				// A missing or empty nested CategoryList leaves this null, so a category with no
				// children has null items rather than an empty list.
				List subCategories = null;
				try {
					JSONArray subItems = item.getJSONArray("CategoryList");
					if(subItems != null && subItems.length() > 0) {
						subCategories = new ArrayList();
						int subCount = subItems.length();
						for (int j = 0; j < subCount; j++) {
							JSONObject subItem = subItems.getJSONObject(j);	
							final Category subCategory = new Category();
							subCategory.setId(subItem.getInt("Id"));
							subCategory.setName(subItem.getString("Name"));
							try {
								subCategory.setParentId(subItem.getInt("ParentId"));
							}
							catch (JSONException e) {
								subCategory.setParentId(0);
							}
							// Only one level of nesting is read, so a sub category never gets its
							// own child list.
							subCategory.setItems(null);
							subCategories.add(subCategory);
						}
					}
				}
				catch (JSONException e) {
					// Keep whatever sub categories were read so far.
				}
				finally {
					// Running in finally attaches the sub list even when reading it stopped
					// partway.
					category.setItems(subCategories);
				}
				categories.add(category);
			}
		} catch (Exception e) {
			MyApplication.logException(e);
			return null;
		}
		return categories;
	}
}
