/*
 * Keeps the recent search queries that SearchPlacesActivity saves and offers them as suggestions.
 */
package com.evnevo.travel.bulgaria.providers;

import android.content.SearchRecentSuggestionsProvider;

public class QuickSearchBoxSuggestionProvider extends SearchRecentSuggestionsProvider {

	/** The authority, also used by SearchPlacesActivity. */
	public final static String AUTHORITY = "com.evnevo.travel.bulgaria.providers.QuickSearchBoxSuggestionProvider";
	/** Only the queries are kept. */
	public final static int MODE = DATABASE_MODE_QUERIES;

	public QuickSearchBoxSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
