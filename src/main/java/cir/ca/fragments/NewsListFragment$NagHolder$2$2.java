package cir.ca.fragments;

import android.view.View;

import cir.ca.analytics.Tracker;

/**
 * Decline handler on the feedback prompt. It makes the fragment call and logs, but opens nothing.
 */
class NewsListFragment$NagHolder$2$2 implements View.OnClickListener {
    private NewsListFragment$NagHolder$2 feedbackListener;

    NewsListFragment$NagHolder$2$2(NewsListFragment$NagHolder$2 feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onClick(View v) {
        NewsListFragment.access$6200(feedbackListener.holder.newsFragment);
        Tracker.logCardEvent("Action Card Ratings", feedbackListener.holder.newsFragment.getActivity(), "story list", 2, true, "ratings", true, "na");
    }
}
