/*
 * Second-stage click handler that NagHolder$Accept puts on the accept button. It fires a VIEW
 * intent for the store page through the fragment's activity, then ends the prompt with neverNag
 * and logs the card event.
 */
package cir.ca.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cir.ca.analytics.Tracker;

/**
 * Accept handler on the rating prompt: it opens the store listing, then makes the same fragment
 * call and logs the same event as the decline path.
 */
class NewsListFragment$NagHolder$Accept$Rate implements View.OnClickListener {
    private NewsListFragment$NagHolder$Accept rateListener;

    NewsListFragment$NagHolder$Accept$Rate(NewsListFragment$NagHolder$Accept rateListener) {
        this.rateListener = rateListener;
    }

    @Override
    public void onClick(View v) {
        // When no installed app can handle the store URI, the exception is swallowed, so neverNag
        // and the log below still run.
        try {
            // The action string equals Intent.ACTION_VIEW.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=cir.ca"));
            rateListener.holder.newsFragment.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
        }

        NewsListFragment.neverNag(rateListener.holder.newsFragment);
        Tracker.logCardEvent("Action Card Ratings", rateListener.holder.newsFragment.getActivity(), "story list", 2, true, "ratings", true, "na");
    }
}
