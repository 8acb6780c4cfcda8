package cir.ca.fragments;

import android.view.MenuItem;

class NewsListFragment$2 implements MenuItem.OnMenuItemClickListener {

    NewsListFragment$2(NewsListFragment fragment) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        return false;
    }
}
