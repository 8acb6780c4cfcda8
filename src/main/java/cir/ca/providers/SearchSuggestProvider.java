/*
 * Keeps recent search queries for the platform's search suggestions, registering its authority and
 * query-only mode when constructed.
 */
package cir.ca.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "cir.ca.providers.SearchSuggestProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
