/*
 * First-tap handler for the card's decline button. It keeps the prompt, accept and decline text
 * views it was built with, rewrites their text on a tap, and gives both buttons Feedback and
 * NoFeedback listeners. Those listeners hold this handler and reach the fragment through holder,
 * so the holder must stay set for their taps to work.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * First-stage decline handler. It turns the card into a feedback prompt and gives both buttons
 * second-stage listeners.
 */
class NewsListFragment$NagHolder$Decline implements View.OnClickListener {
    /**
     * Package-visible so that Feedback and NoFeedback can read holder.newsFragment.
     */
    final NewsListFragment$NagHolder holder;
    private TextView promptView;
    private TextView acceptView;
    private TextView declineView;

    /**
     * This constructor takes accept before decline, the reverse of NagHolder$Accept, and NagHolder
     * passes its views to match.
     */
    NewsListFragment$NagHolder$Decline(NewsListFragment$NagHolder holder, NewsListFragment newsListFragment, TextView promptView, TextView acceptView, TextView declineView) {
        this.holder = holder;
        this.promptView = promptView;
        this.acceptView = acceptView;
        this.declineView = declineView;
    }

    @Override
    public void onClick(View view) {
        this.promptView.setText("How about some feedback, then?");
        this.acceptView.setText("OK, SURE");
        // Once this runs, a further tap on either button goes to the feedback handlers, until
        // something sets the listeners again.
        this.acceptView.setOnClickListener(new NewsListFragment$NagHolder$Decline$Feedback(this));
        this.declineView.setText("NO, THANKS");
        this.declineView.setOnClickListener(new NewsListFragment$NagHolder$Decline$NoFeedback(this));
    }
}
