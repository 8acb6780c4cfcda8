/*
 * Holds the fragment rather than the activity, so the activity is looked up only when the click
 * happens.
 */
package cir.ca.fragments;

import android.view.View;

class NewsListFragment$FinishOnClick implements View.OnClickListener {
    private NewsListFragment outerFragment;

    NewsListFragment$FinishOnClick(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    /**
     * Finishes the host activity, so the fragment must still be attached when this is clicked.
     */
    @Override
    public void onClick(View v) {
        outerFragment.getActivity().finish();
    }
}
