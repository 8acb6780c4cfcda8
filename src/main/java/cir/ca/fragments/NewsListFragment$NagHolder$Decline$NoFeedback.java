/*
 * Second-stage click handler that NagHolder$Decline puts on the decline button; it reaches the
 * fragment through that handler's holder.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.analytics.Tracker;

/**
 * Decline handler on the feedback prompt. It makes the fragment call and logs, but opens nothing.
 */
class NewsListFragment$NagHolder$Decline$NoFeedback implements View.OnClickListener {
    private NewsListFragment$NagHolder$Decline feedbackListener;

    NewsListFragment$NagHolder$Decline$NoFeedback(NewsListFragment$NagHolder$Decline feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onClick(View v) {
        // The same neverNag and log calls as NoRating, so both "no" paths end the prompt the same
        // way.
        NewsListFragment.neverNag(feedbackListener.holder.newsFragment);
        Tracker.logCardEvent("Action Card Ratings", feedbackListener.holder.newsFragment.getActivity(), "story list", 2, true, "ratings", true, "na");
    }
}
