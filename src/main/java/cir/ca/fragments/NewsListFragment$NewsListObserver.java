package cir.ca.fragments;

import android.view.View;

import cir.ca.utils.CircaErrorException;

import rx.Observer;

/**
 * Rx observer for a list load. Items are ignored; the fragment is refreshed only on completion or
 * error.
 */
public class NewsListFragment$NewsListObserver implements Observer
{
    /**
     * The {@link cir.ca.fragments.NewsListFragment} of the observer. This is used to update the view when
     * the subscribed data updates.
     */
    private NewsListFragment fragment;

    /**
     * Creates a new observer for the list data.
     *
     * @param fragment the fragment whose views are updated
     */
    public NewsListFragment$NewsListObserver(NewsListFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Called when the data fetch completes.
     */
    @Override
    public final void onCompleted()
    {
        // update progress view
        fragment.progressView.setVisibility(View.GONE);

        fragment.updateList(null);

        // The swipe layout may be absent, so refreshing is only stopped when it exists.
        if (fragment.swipeRefreshLayout != null)
        {
            fragment.swipeRefreshLayout.setRefreshing(false); // Hide pull tab
        }
    }

    /**
     * An error occurred.
     *
     * @param e the failure
     */
    @Override
    public final void onError(Throwable e)
    {
        // update progress view
        fragment.progressView.setVisibility(View.GONE);

        if (fragment.swipeRefreshLayout != null)
        {
            fragment.swipeRefreshLayout.setRefreshing(false); // Hide pull tab
        }

        // Only CircaErrorException messages reach the user. Any other failure shows the fixed
        // "Offline Access" text.
        if (e instanceof CircaErrorException)
        {
            fragment.showError(e.getMessage());
        }
        else
        {
            fragment.showError("Offline Access");
        }
    }

    @Override
    public final void onNext(Object result)
    {
    }
}
