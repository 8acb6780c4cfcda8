/*
 * Rx Action1 that takes a Boolean and, only for false, turns the fragment's refreshing state off
 * through the static NewsListFragment.setRefreshing.
 */
package cir.ca.fragments;

import rx.functions.Action1;

class NewsListFragment$StopRefreshing implements Action1<Boolean> {
    private NewsListFragment outerFragment;

    NewsListFragment$StopRefreshing(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void call(Boolean needsUpdate) {
        // Only false stops the refresh indicator; true leaves it as it is. A null value throws on
        // unboxing.
        if (!needsUpdate.booleanValue()) {
            NewsListFragment.setRefreshing(outerFragment, false);
        }
    }
}
