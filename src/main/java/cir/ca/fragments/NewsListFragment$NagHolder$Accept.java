/*
 * First-tap handler built with the card's prompt, decline and accept text views. One tap rewrites
 * all three texts and gives each button a new listener that holds this handler; that handler then
 * reaches the fragment through holder. After the swap, both buttons run Rate and NoRating until
 * something sets their listeners again.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * First-stage accept handler. It turns the card into a rating prompt and replaces both buttons'
 * listeners, so the next tap goes to the second-stage handlers instead of this one.
 */
class NewsListFragment$NagHolder$Accept implements View.OnClickListener {
    /**
     * Package-visible so that Rate and NoRating can read holder.newsFragment.
     */
    final NewsListFragment$NagHolder holder;
    private TextView promptView;
    private TextView declineView;
    private TextView acceptView;

    NewsListFragment$NagHolder$Accept(NewsListFragment$NagHolder holder, NewsListFragment newsListFragment, TextView promptView, TextView declineView, TextView acceptView) {
        this.holder = holder;
        this.promptView = promptView;
        this.declineView = declineView;
        this.acceptView = acceptView;
    }

    @Override
    public void onClick(View view) {
        this.promptView.setText("Would you like to rate us?");
        this.declineView.setText("NO, THANKS");
        this.acceptView.setText("OK, SURE");
        // The new listeners get this handler, not the holder, so the path to the fragment is
        // listener, then this, then holder, then newsFragment.
        this.acceptView.setOnClickListener(new NewsListFragment$NagHolder$Accept$Rate(this));
        this.declineView.setOnClickListener(new NewsListFragment$NagHolder$Accept$NoRating(this));
    }
}
