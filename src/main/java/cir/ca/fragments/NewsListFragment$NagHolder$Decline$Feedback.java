/*
 * Second-stage click handler that NagHolder$Decline puts on the accept button. Besides logging and
 * calling neverNag, it posts a ShowHelpEvent for a subscriber on the default bus to act on.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.analytics.Tracker;
import cir.ca.events.ShowHelpEvent;

import de.greenrobot.event.EventBus;

/**
 * Accept handler on the feedback prompt. It hands a ShowHelpEvent to the default EventBus, logs
 * the card event, then makes the fragment call.
 */
class NewsListFragment$NagHolder$Decline$Feedback implements View.OnClickListener {
    private NewsListFragment$NagHolder$Decline feedbackListener;

    NewsListFragment$NagHolder$Decline$Feedback(NewsListFragment$NagHolder$Decline feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onClick(View v) {
        // With no subscriber registered for ShowHelpEvent, nothing is shown, but the log and
        // neverNag below still run.
        EventBus.getDefault().post(new ShowHelpEvent());
        Tracker.logCardEvent("Action Card Ratings", feedbackListener.holder.newsFragment.getActivity(), "story list", 2, true, "ratings", true, "na");
        // Unlike NoFeedback, neverNag runs last, after the post and the log.
        NewsListFragment.neverNag(feedbackListener.holder.newsFragment);
    }
}
