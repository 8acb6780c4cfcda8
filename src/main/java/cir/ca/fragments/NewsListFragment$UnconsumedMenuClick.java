/*
 * Menu item listener that does no work of its own for any item; it takes the fragment in its
 * constructor but keeps no fields.
 */
package cir.ca.fragments;

import android.view.MenuItem;

class NewsListFragment$UnconsumedMenuClick implements MenuItem.OnMenuItemClickListener {

    NewsListFragment$UnconsumedMenuClick(NewsListFragment fragment) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        return false;
    }
}
