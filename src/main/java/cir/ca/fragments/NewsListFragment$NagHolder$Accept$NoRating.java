/*
 * Second-stage click handler that NagHolder$Accept puts on the decline button; it reaches the
 * fragment through that handler's holder, so it works only once the first stage has swapped the
 * listeners.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.analytics.Tracker;

/**
 * Decline handler on the rating prompt. It makes the same fragment call and logs the same card
 * event as accept, but opens nothing.
 */
class NewsListFragment$NagHolder$Accept$NoRating implements View.OnClickListener {
    /**
     * Held only to reach holder.newsFragment; none of the first-stage handler's views are used
     * here.
     */
    private NewsListFragment$NagHolder$Accept rateListener;

    NewsListFragment$NagHolder$Accept$NoRating(NewsListFragment$NagHolder$Accept rateListener) {
        this.rateListener = rateListener;
    }

    @Override
    public void onClick(View v) {
        NewsListFragment.neverNag(rateListener.holder.newsFragment);
        Tracker.logCardEvent("Action Card Ratings", rateListener.holder.newsFragment.getActivity(), "story list", 2, true, "ratings", true, "na");
    }
}
